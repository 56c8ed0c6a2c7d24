/*
 * Lets a PublishProcessor be passed wherever an RxJava Consumer is expected: each accepted value
 * is cast and then emitted to the processor's subscribers.
 */
package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;

/**
 * Adapts the subject to a Consumer that takes Boolean values.
 */
final class PublishBooleanConsumer implements Consumer {

    private final PublishProcessor subject;

    private PublishBooleanConsumer(PublishProcessor subject) {
        this.subject = subject;
    }

    /**
     * Returns the raw Consumer type, so callers get no Boolean bound at compile time.
     */
    static Consumer create(PublishProcessor subject) {
        return new PublishBooleanConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        // Any value that is not a Boolean throws ClassCastException.
        subject.onNext((Boolean) value);
    }
}
