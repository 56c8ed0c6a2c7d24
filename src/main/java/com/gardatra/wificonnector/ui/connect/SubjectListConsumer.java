/*
 * Wraps a BehaviorProcessor as an RxJava Consumer that pushes each received value, cast to List,
 * into it.
 */
package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;

import java.util.List;

final class SubjectListConsumer implements Consumer {
    private final BehaviorProcessor subject;

    private SubjectListConsumer(BehaviorProcessor subject) {
        this.subject = subject;
    }

    static Consumer create(BehaviorProcessor subject) {
        return new SubjectListConsumer(subject);
    }

    @Override
    public void accept(Object listObject) {
        // A value that is not a List throws ClassCastException here and never reaches the
        // processor.
        subject.onNext((List) listObject);
    }
}
