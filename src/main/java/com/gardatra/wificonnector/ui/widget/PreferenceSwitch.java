/*
 * Sets up a WifiSwitch that defaults to the switchStyle theme attribute, with a TrackDrawable in
 * 0xFFDCE5EB and a thumb from ThumbDrawable.create(true).
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gardatra.wifi.R;

public class PreferenceSwitch extends WifiSwitch {

    public PreferenceSwitch(Context context) {
        this(context, null);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both shorter constructors chain here, so every instance gets this track and thumb.
        setTrackDrawable(new TrackDrawable(0xFFDCE5EB));
        setThumbDrawable(ThumbDrawable.create(true));
    }

}
