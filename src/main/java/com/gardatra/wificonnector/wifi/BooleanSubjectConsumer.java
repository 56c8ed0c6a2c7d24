package com.gardatra.wificonnector.wifi;

import io.reactivex.c.f;

/**
 * Pushes each value into the wrapped subject as a Boolean. A value of any other type throws
 * ClassCastException.
 */
final class BooleanSubjectConsumer implements f {

    private final io.reactivex.h.a_2 subject;

    private BooleanSubjectConsumer(io.reactivex.h.a_2 subject) {
        this.subject = subject;
    }

    static f of(io.reactivex.h.a_2 subject) {
        return new BooleanSubjectConsumer(subject);
    }

    @Override
    public void a(Object value) {
        this.subject.b_((Boolean) value);
    }
}
