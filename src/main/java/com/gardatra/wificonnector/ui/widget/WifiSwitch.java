/*
 * SwitchCompat that remembers its listener, so it can detach the listener for one programmatic
 * change and reattach it afterwards.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The Wi-Fi on/off switch. setChecked(checked, false) shows a state without telling the listener,
 * so a state pushed from Wi-Fi does not come back as a user toggle.
 */
public class WifiSwitch extends SwitchCompat {
    /**
     * The listener last set through the override. setChecked(boolean, boolean) reinstalls it; its
     * super calls bypass the override and leave this field unchanged.
     */
    private OnCheckedChangeListener listener;

    public WifiSwitch(Context context) {
        super(context);
    }

    public WifiSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked, boolean notify) {
        if (!notify) {
            // Detached before the change, so the following setChecked fires no callback.
            super.setOnCheckedChangeListener(null);
        }
        setChecked(checked);
        // Reattached in either case; with notify true this simply reinstalls the same listener.
        super.setOnCheckedChangeListener(listener);
    }
}
