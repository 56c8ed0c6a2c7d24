/*
 * Immutable snapshot of Wi-Fi monitor state: an enable flag, whether Wi-Fi is enabled and
 * connected, a connected-Wi-Fi string, a mobile-network flag, and traffic and speed figures. The
 * nested Builder collects values in boxed fields, where null means unset. Its build method checks
 * that every required field was set before it calls the private constructor, so the Builder is the
 * route to an instance. equals accepts any WifiMonitorState and compares through its accessors,
 * and hashCode mixes the same seven fields so that equal states hash alike.
 */
package com.gardatra.wificonnector.notify.state;

final class AutoValue_WifiMonitorState extends WifiMonitorState {

  private final boolean isEnable;

  private final boolean isWifiEnable;

  private final boolean isWifiConnected;

  /**
   * The only nullable property: the Builder does not require it, and equals and hashCode handle
   * null explicitly.
   */
  private final String connectedWifi;

  private final boolean isMobileNetWork;

  private final long traffic;

  private final long speed;

  /**
   * Private, so instances come from Builder.build, which has already rejected any unset primitive
   * property.
   */
  private AutoValue_WifiMonitorState(
      boolean isEnable,
      boolean isWifiEnable,
      boolean isWifiConnected,
      String connectedWifi,
      boolean isMobileNetWork,
      long traffic,
      long speed) {
    this.isEnable = isEnable;
    this.isWifiEnable = isWifiEnable;
    this.isWifiConnected = isWifiConnected;
    this.connectedWifi = connectedWifi;
    this.isMobileNetWork = isMobileNetWork;
    this.traffic = traffic;
    this.speed = speed;
  }

  @Override
  public boolean isEnable() {
    return isEnable;
  }

  @Override
  public boolean isWifiEnable() {
    return isWifiEnable;
  }

  @Override
  public boolean isWifiConnected() {
    return isWifiConnected;
  }

  @Override
  public String connectedWifi() {
    return connectedWifi;
  }

  @Override
  public boolean isMobileNetWork() {
    return isMobileNetWork;
  }

  @Override
  public long traffic() {
    return traffic;
  }

  @Override
  public long speed() {
    return speed;
  }

  @Override
  public String toString() {
    return "WifiMonitorState{"
         + "isEnable=" + isEnable + ", "
         + "isWifiEnable=" + isWifiEnable + ", "
         + "isWifiConnected=" + isWifiConnected + ", "
         + "connectedWifi=" + connectedWifi + ", "
         + "isMobileNetWork=" + isMobileNetWork + ", "
         + "traffic=" + traffic + ", "
         + "speed=" + speed
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WifiMonitorState) {
      WifiMonitorState that = (WifiMonitorState) o;
      // connectedWifi is compared null-safely, so two states that both have a null connectedWifi
      // and equal other fields are equal.
      return (this.isEnable == that.isEnable())
           && (this.isWifiEnable == that.isWifiEnable())
           && (this.isWifiConnected == that.isWifiConnected())
           && ((this.connectedWifi == null) ? (that.connectedWifi() == null) : this.connectedWifi.equals(that.connectedWifi()))
           && (this.isMobileNetWork == that.isMobileNetWork())
           && (this.traffic == that.traffic())
           && (this.speed == that.speed());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.isEnable ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isWifiEnable ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isWifiConnected ? 1231 : 1237;
    h *= 1000003;
    // A null connectedWifi contributes 0.
    h ^= (this.connectedWifi == null) ? 0 : this.connectedWifi.hashCode();
    h *= 1000003;
    h ^= this.isMobileNetWork ? 1231 : 1237;
    h *= 1000003;
    // Each long is folded to its upper half XOR its lower half, and the compound assignment keeps
    // the low 32 bits. For -1, as in WifiMonitorState.EMPTY, the fold is 0xFFFFFFFF00000000, so
    // the field contributes 0.
    h ^= (this.traffic >>> 32) ^ this.traffic;
    h *= 1000003;
    h ^= (this.speed >>> 32) ^ this.speed;
    return h;
  }

  /**
   * Mutable builder whose setters return this for chaining; calling the same setter again
   * overwrites the earlier value.
   */
  static final class Builder extends WifiMonitorState.Builder {
    /**
     * Boxed so that null can mark a property that was never set.
     */
    private Boolean isEnable;
    private Boolean isWifiEnable;
    private Boolean isWifiConnected;
    private String connectedWifi;
    private Boolean isMobileNetWork;
    private Long traffic;
    private Long speed;
    Builder() {
    }
    @Override
    public WifiMonitorState.Builder setIsEnable(boolean isEnable) {
      this.isEnable = isEnable;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setIsWifiEnable(boolean isWifiEnable) {
      this.isWifiEnable = isWifiEnable;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setIsWifiConnected(boolean isWifiConnected) {
      this.isWifiConnected = isWifiConnected;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setConnectedWifi(String connectedWifi) {
      this.connectedWifi = connectedWifi;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setIsMobileNetWork(boolean isMobileNetWork) {
      this.isMobileNetWork = isMobileNetWork;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setTraffic(long traffic) {
      this.traffic = traffic;
      return this;
    }
    @Override
    public WifiMonitorState.Builder setSpeed(long speed) {
      this.speed = speed;
      return this;
    }
    @Override
    public WifiMonitorState build() {
      // Collects the name of every unset required property before failing, so one exception
      // reports all of them. With only traffic and speed unset, the message is "Missing required
      // properties: traffic speed".
      String missing = "";
      if (this.isEnable == null) {
        missing += " isEnable";
      }
      if (this.isWifiEnable == null) {
        missing += " isWifiEnable";
      }
      if (this.isWifiConnected == null) {
        missing += " isWifiConnected";
      }
      if (this.isMobileNetWork == null) {
        missing += " isMobileNetWork";
      }
      if (this.traffic == null) {
        missing += " traffic";
      }
      if (this.speed == null) {
        missing += " speed";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_WifiMonitorState(
          this.isEnable,
          this.isWifiEnable,
          this.isWifiConnected,
          this.connectedWifi,
          this.isMobileNetWork,
          this.traffic,
          this.speed);
    }
  }

}
