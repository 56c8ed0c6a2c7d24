/*
 * Draws the switch thumb as concentric circles centred in its bounds, and reports a fixed 20 dp
 * intrinsic size so the switch can lay it out. On each draw, the checked flag inherited from
 * CheckedDrawable picks the fill colour.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;

/**
 * A switch thumb: a round knob, blue when on and white when off. An outlined one also gets a grey
 * ring, so it shows on a light track.
 */
public class ThumbDrawable extends CheckedDrawable {
    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFFFFFFF;
    private static final int COLOR_OUTLINE = 0xFFB0BEC5;

    private final boolean outlined;
    /**
     * Rounded to the nearest pixel from the system density: at 2.625 that is 52.5, which rounds to
     * 53.
     */
    private final int size = Math.round(20 * Resources.getSystem().getDisplayMetrics().density);

    private ThumbDrawable(boolean outlined) {
        this.outlined = outlined;
    }

    public static ThumbDrawable create(boolean outlined) {
        return new ThumbDrawable(outlined);
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Uses the shorter side, so the circle fits even in non-square bounds.
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        if (outlined) {
            paint.setColor(COLOR_OUTLINE);
            canvas.drawCircle(cx, cy, radius, paint);
            // The inner fill shrinks by a tenth, leaving the outline as a ring: for 20 px bounds
            // the outline has radius 10 and the fill 9.
            radius -= radius / 10;
        }
        // The colour is set on every draw because the same paint was just used for the outline.
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
