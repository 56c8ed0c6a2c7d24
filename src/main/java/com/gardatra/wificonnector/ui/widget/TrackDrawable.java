package com.gardatra.wificonnector.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A switch track: a pill in one colour, drawn at half alpha while the switch is off.
 */
public class TrackDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private boolean checked;

    public TrackDrawable(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        float radius = rect.height() / 2;
        paint.setColor(color);
        if (!checked) {
            paint.setAlpha(Math.round(paint.getAlpha() * 0.5f));
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowChecked = false;
        for (int s : state) {
            nowChecked |= s == android.R.attr.state_checked;
        }
        if (nowChecked == checked) {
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
        return PixelFormat.TRANSLUCENT;
    }
}
