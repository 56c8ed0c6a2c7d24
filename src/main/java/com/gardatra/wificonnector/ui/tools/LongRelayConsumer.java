/*
 * Wraps a BehaviorProcessor as an RxJava Consumer: each accepted value is cast to Long and pushed
 * on, so late subscribers still get the latest number.
 */
package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;

final class LongRelayConsumer implements Consumer {

  private final BehaviorProcessor subject;

  private LongRelayConsumer(BehaviorProcessor subject) {
    this.subject = subject;
  }

  static Consumer create(BehaviorProcessor subject) {
    return new LongRelayConsumer(subject);
  }

  @Override
  public void accept(Object l) {
    subject.onNext((Long) l);
  }
}
