package com.gardatra.wificonnector.wifi;

import io.reactivex.c.f;

/**
 * Pushes each value into the wrapped subject as a Long. A value of any other type throws
 * ClassCastException.
 */
final class LongSubjectConsumer implements f {

    private final io.reactivex.j.a_2 subject;

    private LongSubjectConsumer(io.reactivex.j.a_2 subject) {
        this.subject = subject;
    }

    static f of(io.reactivex.j.a_2 subject) {
        return new LongSubjectConsumer(subject);
    }

    @Override
    public void a(Object value) {
        this.subject.a_((Long) value);
    }
}
