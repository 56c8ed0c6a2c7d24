package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.h.a_2;

/**
 * Each value is cast to Long before being passed on; any other type throws ClassCastException.
 */
final class LongRelayConsumer implements Consumer {

  private final a_2 subject;

  private LongRelayConsumer(a_2 subject) {
    this.subject = subject;
  }

  static Consumer create(a_2 subject) {
    return new LongRelayConsumer(subject);
  }

  @Override
  public void accept(Object l) {
    subject.b_((Long) l);
  }
}
