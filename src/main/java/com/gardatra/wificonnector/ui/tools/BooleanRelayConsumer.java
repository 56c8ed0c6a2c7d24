/*
 * Wraps a BehaviorProcessor as an RxJava Consumer: each accepted value is cast to Boolean and
 * pushed on, and later subscribers still get the latest value.
 */
package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;

final class BooleanRelayConsumer implements Consumer {

  private final BehaviorProcessor subject;

  private BooleanRelayConsumer(BehaviorProcessor subject) {
    this.subject = subject;
  }

  static Consumer create(BehaviorProcessor subject) {
    return new BooleanRelayConsumer(subject);
  }

  @Override
  public void accept(Object b) {
    subject.onNext((Boolean) b);
  }
}
