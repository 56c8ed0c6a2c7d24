/*
 * Immutable value holding a found-Wi-Fi count and a priority flag. It implements WifiFoundState
 * with field-by-field equality, hashing and a readable string, and it is created through
 * WifiFoundState.of.
 */
package com.gardatra.wificonnector.notify.state;

final class AutoValue_WifiFoundState extends WifiFoundState {

  private final int count;

  private final boolean highPriority;

  AutoValue_WifiFoundState(
      int count,
      boolean highPriority) {
    this.count = count;
    this.highPriority = highPriority;
  }

  @Override
  public int count() {
    return count;
  }

  @Override
  public boolean highPriority() {
    return highPriority;
  }

  @Override
  public String toString() {
    return "WifiFoundState{"
         + "count=" + count + ", "
         + "highPriority=" + highPriority
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WifiFoundState) {
      WifiFoundState that = (WifiFoundState) o;
      return (this.count == that.count())
           && (this.highPriority == that.highPriority());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XORing; the boolean adds 1231 or
    // 1237. For count 2, the first step gives 1000003 ^ 2 = 1000001.
    int h = 1;
    h *= 1000003;
    h ^= this.count;
    h *= 1000003;
    h ^= this.highPriority ? 1231 : 1237;
    return h;
  }

}
