/*
 * Immutable screen page model with non-null title and image and value-based equality and hashing.
 */
package com.gardatra.wificonnector.ui.onboarding.item;

final class ScreenOnboardItemImpl extends ScreenOnboardItem {
  private final String title;
  private final String image;

  /**
   * Title is checked first, so when both are null the exception message names the title.
   */
  ScreenOnboardItemImpl(String title, String image) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }

    this.title = title;

    if (image == null) {
      throw new NullPointerException("Null image");
    }

    this.image = image;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getImage() {
    return image;
  }

  @Override
  public String toString() {
    return "ScreenOnboardItem{"
        + "title=" + title
        + ", image=" + image
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ScreenOnboardItem) {
      ScreenOnboardItem that = (ScreenOnboardItem) o;
      return ((this.title.equals(that.getTitle())))
          && ((this.image.equals(that.getImage())));
    }
    return false;
  }

  /**
   * Mixes title, then image; the multiply between them means swapping title and image between two
   * items generally changes the hash. Keep in step with equals.
   */
  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= image.hashCode();
    return h;
  }

}
