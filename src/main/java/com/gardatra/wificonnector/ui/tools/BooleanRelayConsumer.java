package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.h.a_2;

/**
 * Each value is cast to Boolean before being passed on; any other type throws ClassCastException.
 */
final class BooleanRelayConsumer implements Consumer {

  private final a_2 subject;

  private BooleanRelayConsumer(a_2 subject) {
    this.subject = subject;
  }

  static Consumer create(a_2 subject) {
    return new BooleanRelayConsumer(subject);
  }

  @Override
  public void accept(Object b) {
    subject.b_((Boolean) b);
  }
}
