package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.h.c_2;

/**
 * Adapts the subject to a Consumer that takes Boolean values.
 */
final class SubjectBooleanConsumer2 implements Consumer {

    private final c_2 subject;

    private SubjectBooleanConsumer2(c_2 subject) {
        this.subject = subject;
    }

    static Consumer create(c_2 subject) {
        return new SubjectBooleanConsumer2(subject);
    }

    @Override
    public void accept(Object value) {
        // Any value that is not a Boolean throws ClassCastException.
        subject.b_((Boolean) value);
    }
}
