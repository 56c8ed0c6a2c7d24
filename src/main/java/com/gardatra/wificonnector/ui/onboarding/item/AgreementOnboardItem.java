/*
 * Value model for the agreement onboarding page holding its agreement address; create returns the
 * concrete implementation.
 */
package com.gardatra.wificonnector.ui.onboarding.item;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AgreementOnboardItem {

  public abstract String getAgreementUrl();

  public static AgreementOnboardItem create(String agreementUrl) {
    return new AgreementOnboardItemImpl(agreementUrl);
  }
}
