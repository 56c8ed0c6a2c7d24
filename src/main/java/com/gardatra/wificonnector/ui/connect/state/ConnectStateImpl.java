/*
 * Immutable value holding four connection-screen flags, with value-based equality, hashing and a
 * readable string form.
 */
package com.gardatra.wificonnector.ui.connect.state;

final class ConnectStateImpl extends ConnectState {
  private final boolean locationEnabled;
  private final boolean hasPermission;
  private final boolean askingPermission;
  private final boolean wifiEnable;

  ConnectStateImpl(boolean locationEnabled, boolean hasPermission, boolean askingPermission, boolean wifiEnable) {
    this.locationEnabled = locationEnabled;
    this.hasPermission = hasPermission;
    this.askingPermission = askingPermission;
    this.wifiEnable = wifiEnable;
  }

  @Override
  public boolean getLocationEnabled() {
    return locationEnabled;
  }

  @Override
  public boolean getHasPermission() {
    return hasPermission;
  }

  @Override
  public boolean getAskingPermission() {
    return askingPermission;
  }

  @Override
  public boolean getWifiEnable() {
    return wifiEnable;
  }

  @Override
  public String toString() {
    return "ConnectState{"
        + "locationEnabled=" + locationEnabled
        + ", hasPermission=" + hasPermission
        + ", askingPermission=" + askingPermission
        + ", wifiEnable=" + wifiEnable
        + "}";
  }

  /**
   * Reads the other object through its getters rather than its fields, so an instance equals any
   * ConnectState whose four getters report the same flags; null and other types give false.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConnectState) {
      ConnectState that = (ConnectState) o;
      return ((this.locationEnabled == that.getLocationEnabled()))
          && ((this.hasPermission == that.getHasPermission()))
          && ((this.askingPermission == that.getAskingPermission()))
          && ((this.wifiEnable == that.getWifiEnable()));
    }
    return false;
  }

  /**
   * Folds the flags in declaration order using the same true/false constants as Boolean.hashCode
   * (1231, 1237); multiplying between steps gives each flag's position weight. It must stay in
   * step with equals: a flag added to one needs adding to the other.
   */
  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= (locationEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (hasPermission ? 1231 : 1237);
    h *= 1000003;
    h ^= (askingPermission ? 1231 : 1237);
    h *= 1000003;
    h ^= (wifiEnable ? 1231 : 1237);
    return h;
  }

}
