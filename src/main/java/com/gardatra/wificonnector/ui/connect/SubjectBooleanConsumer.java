package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.h.a_2;

/**
 * Passes each value to the subject as a Boolean. Any other type throws ClassCastException.
 */
final class SubjectBooleanConsumer implements Consumer {
    private final a_2 subject;

    private SubjectBooleanConsumer(a_2 subject) {
        this.subject = subject;
    }

    static Consumer create(a_2 subject) {
        return new SubjectBooleanConsumer(subject);
    }

    @Override
    public void accept(Object unitObject) {
        subject.b_((Boolean) unitObject);
    }
}
