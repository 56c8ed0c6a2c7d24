package com.gardatra.wificonnector.ui.tools;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.h.a_2;

/**
 * Each value is cast to List before being passed on; any other type throws ClassCastException.
 */
final class ListRelayConsumer implements Consumer {

  private final a_2 subject;

  private ListRelayConsumer(a_2 subject) {
    this.subject = subject;
  }

  static Consumer create(a_2 subject) {
    return new ListRelayConsumer(subject);
  }

  @Override
  public void accept(Object l) {
    subject.b_((List)l);
  }
}
