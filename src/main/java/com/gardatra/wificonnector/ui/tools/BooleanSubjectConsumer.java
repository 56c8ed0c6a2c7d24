/*
 * Wraps a PublishProcessor as an RxJava Consumer: each accepted value is cast to Boolean and
 * emitted only to subscribers attached at that moment.
 */
package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;

final class BooleanSubjectConsumer implements Consumer {

  private final PublishProcessor subject;

  private BooleanSubjectConsumer(PublishProcessor subject) {
    this.subject = subject;
  }

  static Consumer create(PublishProcessor subject) {
    return new BooleanSubjectConsumer(subject);
  }

  @Override
  public void accept(Object b) {
    subject.onNext((Boolean) b);
  }
}
