package com.gardatra.wificonnector.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A switch thumb: a round knob, blue when on and white when off. An outlined one also gets a grey
 * ring, so it shows on a light track.
 */
public class ThumbDrawable extends Drawable {
    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFFFFFFF;
    private static final int COLOR_OUTLINE = 0xFFB0BEC5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean outlined;
    private final int size = Math.round(20 * Resources.getSystem().getDisplayMetrics().density);
    private boolean checked;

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
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        if (outlined) {
            paint.setColor(COLOR_OUTLINE);
            canvas.drawCircle(cx, cy, radius, paint);
            radius -= radius / 10;
        }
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
