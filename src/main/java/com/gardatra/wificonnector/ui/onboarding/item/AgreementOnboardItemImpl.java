/*
 * Immutable agreement page model with a non-null address and value-based equality, hashing and
 * string form.
 */
package com.gardatra.wificonnector.ui.onboarding.item;

final class AgreementOnboardItemImpl extends AgreementOnboardItem {
  private final String agreementUrl;

  /**
   * Rejecting null here lets equals and hashCode dereference the field without checks.
   */
  AgreementOnboardItemImpl(String agreementUrl) {
    if (agreementUrl == null) {
      throw new NullPointerException("Null agreementUrl");
    }

    this.agreementUrl = agreementUrl;
  }

  @Override
  public String getAgreementUrl() {
    return agreementUrl;
  }

  @Override
  public String toString() {
    return "AgreementOnboardItem{"
        + "agreementUrl=" + agreementUrl
        + "}";
  }

  /**
   * Compares through the getter, so it matches any AgreementOnboardItem with an equal address.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AgreementOnboardItem) {
      AgreementOnboardItem that = (AgreementOnboardItem) o;
      return ((this.agreementUrl.equals(that.getAgreementUrl())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= agreementUrl.hashCode();
    return h;
  }

}
