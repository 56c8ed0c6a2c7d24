package com.gardatra.wificonnector.ui.tools;

import io.reactivex.functions.Consumer;
import io.reactivex.h.c_2;

/**
 * Each value is cast to Boolean before being passed on; any other type throws ClassCastException.
 */
final class BooleanSubjectConsumer implements Consumer {

  private final c_2 subject;

  private BooleanSubjectConsumer(c_2 subject) {
    this.subject = subject;
  }

  static Consumer create(c_2 subject) {
    return new BooleanSubjectConsumer(subject);
  }

  @Override
  public void accept(Object b) {
    subject.b_((Boolean) b);
  }
}
