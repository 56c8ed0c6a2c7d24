/*
 * Value model for an illustrated onboarding page, a title plus an image location string, built
 * through create.
 */
package com.gardatra.wificonnector.ui.onboarding.item;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ScreenOnboardItem {

  public abstract String getTitle();

  public abstract String getImage();

  public static ScreenOnboardItem create(String title, String image) {
    return new ScreenOnboardItemImpl(title, image);
  }
}
