/*
 * Shared base for drawables that redraw when their view's checked state changes. onStateChange
 * keeps the checked flag that subclasses read in draw. Subclasses share the one anti-aliased
 * paint, so each draw must set its colour before use.
 */
package com.gardatra.wificonnector.ui.widget;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the switch's track and thumb: a drawable painted with one paint that follows the
 * checked state of its view.
 */
abstract class CheckedDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean checked;

    @Override
    public boolean isStateful() {
        // Returning true is what makes the view pass its state set to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Scans the whole state array, since state_checked can sit at any position.
        boolean nowChecked = false;
        for (int stateAttr : state) {
            nowChecked |= stateAttr == android.R.attr.state_checked;
        }
        if (nowChecked == checked) {
            // Returning false when nothing changed tells the framework that no redraw is needed.
            return false;
        }
        checked = nowChecked;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported so the framework never treats this drawable as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
