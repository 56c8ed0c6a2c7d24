/*
 * Immutable WifiItem carrying everything one network row shows: its security, connection status
 * flags, texts, signal, quality and speed. No argument is checked, so title and subtitle may be
 * null. equals compares all thirteen values, and hashCode folds them in the same order.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_WifiItem extends WifiItem {

    private final int securityType;
    /**
     * The six status booleans are independent fields, and nothing here keeps them mutually
     * exclusive.
     */
    private final boolean connecting;
    private final boolean connected;
    private final boolean checkingConnectivity;
    private final boolean noInternet;
    private final boolean loginRequired;
    private final boolean failed;
    private final String title;
    private final String subtitle;
    private final int signalLevel;
    /**
     * Stored as given; nothing here derives it from securityType.
     */
    private final boolean lockIconHidden;
    private final boolean good;
    private final long speed;

    AutoValue_WifiItem(
            int securityType,
            boolean connecting,
            boolean connected,
            boolean checkingConnectivity,
            boolean noInternet,
            boolean loginRequired,
            boolean failed,
            String title,
            String subtitle,
            int signalLevel,
            boolean lockIconHidden,
            boolean good,
            long speed) {
        // Arguments are assigned in declaration order with no checks. Callers must keep that
        // order, because neighbouring booleans or ints can be swapped without a compile error.
        this.securityType = securityType;
        this.connecting = connecting;
        this.connected = connected;
        this.checkingConnectivity = checkingConnectivity;
        this.noInternet = noInternet;
        this.loginRequired = loginRequired;
        this.failed = failed;
        this.title = title;
        this.subtitle = subtitle;
        this.signalLevel = signalLevel;
        this.lockIconHidden = lockIconHidden;
        this.good = good;
        this.speed = speed;
    }

    @Override
    public int getSecurityType() {
        return securityType;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isCheckingConnectivity() {
        return checkingConnectivity;
    }

    @Override
    public boolean hasNoInternet() {
        return noInternet;
    }

    @Override
    public boolean isLoginRequired() {
        return loginRequired;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getSignalLevel() {
        return signalLevel;
    }

    @Override
    public boolean isLockIconHidden() {
        return lockIconHidden;
    }

    @Override
    public boolean isGood() {
        return good;
    }

    @Override
    public long getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "WifiItem{"
                + "securityType=" + securityType
                + ", connecting=" + connecting
                + ", connected=" + connected
                + ", checkingConnectivity=" + checkingConnectivity
                + ", noInternet=" + noInternet
                + ", loginRequired=" + loginRequired
                + ", failed=" + failed
                + ", title=" + title
                + ", subtitle=" + subtitle
                + ", signalLevel=" + signalLevel
                + ", lockIconHidden=" + lockIconHidden
                + ", good=" + good
                + ", speed=" + speed
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WifiItem) {
            WifiItem that = (WifiItem) o;
            // Goes through the getters of the other object, so any WifiItem with equal values is
            // equal. The nullable texts are compared null-safely, with both null counting as
            // equal.
            return (this.securityType == that.getSecurityType())
                    && (this.connecting == that.isConnecting())
                    && (this.connected == that.isConnected())
                    && (this.checkingConnectivity == that.isCheckingConnectivity())
                    && (this.noInternet == that.hasNoInternet())
                    && (this.loginRequired == that.isLoginRequired())
                    && (this.failed == that.isFailed())
                    && ((this.title == null) ? (that.getTitle() == null) : this.title.equals(that.getTitle()))
                    && ((this.subtitle == null) ? (that.getSubtitle() == null) : this.subtitle.equals(that.getSubtitle()))
                    && (this.signalLevel == that.getSignalLevel())
                    && (this.lockIconHidden == that.isLockIconHidden())
                    && (this.good == that.isGood())
                    && (this.speed == that.getSpeed());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each value is folded as h = (h * 1000003) ^ v, with int overflow wrapping, so field
        // order matters.
        int h = 1;
        h *= 1000003;
        h ^= securityType;
        h *= 1000003;
        // Booleans enter as 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        h ^= connecting ? 1231 : 1237;
        h *= 1000003;
        h ^= connected ? 1231 : 1237;
        h *= 1000003;
        h ^= checkingConnectivity ? 1231 : 1237;
        h *= 1000003;
        h ^= noInternet ? 1231 : 1237;
        h *= 1000003;
        h ^= loginRequired ? 1231 : 1237;
        h *= 1000003;
        h ^= failed ? 1231 : 1237;
        h *= 1000003;
        // A null title contributes 0.
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (subtitle == null) ? 0 : subtitle.hashCode();
        h *= 1000003;
        h ^= signalLevel;
        h *= 1000003;
        h ^= lockIconHidden ? 1231 : 1237;
        h *= 1000003;
        h ^= good ? 1231 : 1237;
        h *= 1000003;
        // Folds the 64-bit speed into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. For speed 5000000000 the high half is 1 and the low half 705032704, giving
        // 705032705.
        h ^= (int) ((speed >>> 32) ^ speed);
        return h;
    }

}
