/*
 * Wraps a BehaviorProcessor as an RxJava Consumer: each accepted value is cast to a raw List and
 * pushed on, and a non-List throws ClassCastException first.
 */
package com.gardatra.wificonnector.ui.tools;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;

final class ListRelayConsumer implements Consumer {

  private final BehaviorProcessor subject;

  private ListRelayConsumer(BehaviorProcessor subject) {
    this.subject = subject;
  }

  static Consumer create(BehaviorProcessor subject) {
    return new ListRelayConsumer(subject);
  }

  @Override
  public void accept(Object l) {
    subject.onNext((List)l);
  }
}
