/*
 * Draws the switch track as a rounded rectangle filling its bounds, in the colour given at
 * construction. The checked state from CheckedDrawable picks full or half alpha.
 */
package com.gardatra.wificonnector.ui.widget;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A switch track: a pill in one colour, drawn at half alpha while the switch is off.
 */
public class TrackDrawable extends CheckedDrawable {
    private final RectF rect = new RectF();
    private final int color;

    public TrackDrawable(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Half the height as the corner radius gives fully round ends.
        float radius = rect.height() / 2;
        paint.setColor(color);
        if (!checked) {
            // setColor has just reset the alpha to the colour's own, so halving starts from that:
            // an opaque colour gives 255 * 0.5 = 127.5, rounded to 128.
            paint.setAlpha(Math.round(paint.getAlpha() * 0.5f));
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
