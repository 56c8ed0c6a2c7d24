/*
 * Wraps a BehaviorProcessor as an RxJava Consumer that pushes each received value, cast to
 * Boolean, into it.
 */
package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;

final class SubjectBooleanConsumer implements Consumer {
    private final BehaviorProcessor subject;

    private SubjectBooleanConsumer(BehaviorProcessor subject) {
        this.subject = subject;
    }

    static Consumer create(BehaviorProcessor subject) {
        return new SubjectBooleanConsumer(subject);
    }

    @Override
    public void accept(Object unitObject) {
        // A non-Boolean value throws ClassCastException here and never reaches the processor.
        subject.onNext((Boolean) unitObject);
    }
}
