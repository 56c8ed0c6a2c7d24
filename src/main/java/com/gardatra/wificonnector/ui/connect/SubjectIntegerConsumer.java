package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;

/**
 * Adapts the subject to a Consumer so it can be passed where Consumer is expected.
 */
final class SubjectIntegerConsumer implements Consumer {

    private final io.reactivex.h.a_2 subject;

    private SubjectIntegerConsumer(io.reactivex.h.a_2 subject) {
        this.subject = subject;
    }

    static Consumer create(io.reactivex.h.a_2 subject) {
        return new SubjectIntegerConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        // Any value that is not an Integer throws ClassCastException.
        subject.b_((Integer) value);
    }
}
