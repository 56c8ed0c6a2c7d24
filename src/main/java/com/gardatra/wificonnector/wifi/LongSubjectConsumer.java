/*
 * Wraps a BehaviorSubject as a Consumer so a stream's values are pushed into it; each value is
 * cast to Long, so a value of another type fails in accept.
 */
package com.gardatra.wificonnector.wifi;

import io.reactivex.functions.Consumer;

final class LongSubjectConsumer implements Consumer {

    private final io.reactivex.subjects.BehaviorSubject subject;

    private LongSubjectConsumer(io.reactivex.subjects.BehaviorSubject subject) {
        this.subject = subject;
    }

    static Consumer of(io.reactivex.subjects.BehaviorSubject subject) {
        return new LongSubjectConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        this.subject.onNext((Long) value);
    }
}
