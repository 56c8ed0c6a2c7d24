/*
 * Immutable ConnectStateItem holding one non-null ConnectState, with equality and hash delegated
 * to that state. Two items built from equal states are therefore equal, whichever ConnectStateItem
 * subclass the other one is.
 */
package com.gardatra.wificonnector.ui.items;

import com.gardatra.wificonnector.ui.connect.state.ConnectState;

final class AutoValue_ConnectStateItem extends ConnectStateItem {

    private final ConnectState state;

    AutoValue_ConnectStateItem(
            ConnectState state) {
        // Rejecting null here lets equals and hashCode call the state's methods without checks.
        if (state == null) {
            throw new NullPointerException("Null state");
        }
        this.state = state;
    }

    @Override
    public ConnectState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ConnectStateItem{"
                + "state=" + state
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ConnectStateItem) {
            ConnectStateItem that = (ConnectStateItem) o;
            return (this.state.equals(that.getState()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The result is 1000003 XOR the state's hash.
        h ^= state.hashCode();
        return h;
    }

}
