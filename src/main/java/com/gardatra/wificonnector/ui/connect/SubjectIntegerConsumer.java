/*
 * Wraps a BehaviorProcessor as an RxJava Consumer that casts each accepted value to Integer and
 * emits it with onNext; any non-Integer value throws ClassCastException.
 */
package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;

final class SubjectIntegerConsumer implements Consumer {

    private final io.reactivex.processors.BehaviorProcessor subject;

    private SubjectIntegerConsumer(io.reactivex.processors.BehaviorProcessor subject) {
        this.subject = subject;
    }

    static Consumer create(io.reactivex.processors.BehaviorProcessor subject) {
        return new SubjectIntegerConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        subject.onNext((Integer) value);
    }
}
