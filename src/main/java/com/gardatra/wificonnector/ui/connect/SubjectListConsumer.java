package com.gardatra.wificonnector.ui.connect;

import io.reactivex.functions.Consumer;
import io.reactivex.h.a_2;

import java.util.List;

/**
 * Passes each value to the subject as a List. Any other type throws ClassCastException.
 */
final class SubjectListConsumer implements Consumer {
    private final a_2 subject;

    private SubjectListConsumer(a_2 subject) {
        this.subject = subject;
    }

    static Consumer create(a_2 subject) {
        return new SubjectListConsumer(subject);
    }

    @Override
    public void accept(Object listObject) {
        subject.b_((List) listObject);
    }
}
