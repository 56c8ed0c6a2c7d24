/*
 * Wraps a BehaviorProcessor as a Consumer so a stream can be subscribed straight into it; each
 * value is cast to Boolean, so any other type throws ClassCastException.
 */
package com.gardatra.wificonnector.wifi;

import io.reactivex.functions.Consumer;

final class BooleanSubjectConsumer implements Consumer {

    private final io.reactivex.processors.BehaviorProcessor subject;

    private BooleanSubjectConsumer(io.reactivex.processors.BehaviorProcessor subject) {
        this.subject = subject;
    }

    static Consumer of(io.reactivex.processors.BehaviorProcessor subject) {
        return new BooleanSubjectConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        this.subject.onNext((Boolean) value);
    }
}
