/*
 * Animated three-dot progress indicator. start schedules animRunnable through the drawable
 * callback; each tick moves the active dot, reschedules itself 500 ms later and invalidates, and
 * draw then paints the dots. stop only clears running, so the pending tick ends the chain. A
 * drawable with no callback attached gets no ticks, since scheduleSelf goes through its callback.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Three dots in a row. One is drawn at full alpha, and that one moves every 500 ms while running.
 */
public class ProgressDrawable extends Drawable implements Animatable {
    private Paint paint;
    /**
     * Read by start and by each tick; it is the only signal that ends the tick chain.
     */
    private boolean running;
    /**
     * Set once from the system display density, not from the density of a particular window's
     * resources.
     */
    private int dotRadius;
    private int dotSpacing;
    private int activeColor;
    /**
     * Always 0 to 2, held in range by the modulo in the tick.
     */
    private int activeIndex;
    private int[] inactiveAlphas;
    /**
     * Overall alpha from setAlpha, 0 to 255, applied on top of each dot's own alpha.
     */
    private int alpha = 255;

    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Cycles 0, 1, 2, 0, …
                activeIndex = (activeIndex + 1) % 3;
                scheduleSelf(this, SystemClock.uptimeMillis() + 500);
            } else {
                // After stop(), one more tick draws a final frame and schedules nothing further.
                unscheduleSelf(this);
            }
            invalidateSelf();
        }
    };

    public ProgressDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRadius = dpToPx(4);
        activeColor = 0xfffe8f28;
        // Alpha for each dot while it is not active: 60%, 40% and 20% of 255, fading left to
        // right.
        inactiveAlphas = new int[]{153, 102, 51};

        // Bounds are usually still empty at this point. onBoundsChange recomputes the spacing.
        updateSpacing(getBounds());
    }

    private void updateSpacing(Rect bounds) {
        // Puts the outer dots flush with the edges. For example, width 100 and radius 8 give
        // spacing 42 and centres at 8, 50 and 92.
        dotSpacing = (bounds.width() - dotRadius * 2) / 2;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        updateSpacing(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(activeColor);
        // With setAlpha(128), the inactive first dot gets 153 * 128 / 255 = 76 after integer
        // division, and the active dot gets 128.
        for (int i = 0; i < 3; i++) {
            // setColor also resets alpha, so the per-dot alpha has to be set after it.
            paint.setAlpha((activeIndex == i ? 255 : inactiveAlphas[i]) * alpha / 255);
            // The x position is dotRadius + dotSpacing * i, and y is the vertical centre of the
            // bounds.
            canvas.drawCircle(dotRadius + dotSpacing * i, bounds.centerY(), dotRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored rather than set on the paint, because draw resets the paint's alpha for every
        // dot.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Prevents a second call from starting a second tick chain while one is live.
        if (isRunning()) return;

        running = true;
        // Drops a tick still pending from before stop(), so only one chain runs.
        unscheduleSelf(animRunnable);
        // The first tick runs at once, so activeIndex advances before the first frame.
        scheduleSelf(animRunnable, SystemClock.uptimeMillis());
    }

    @Override
    public void stop() {
        // Only clears the flag; the tick that is already scheduled sees it and ends the chain.
        if (isRunning()) {
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private static int dpToPx(int dp) {
        // Truncates toward zero: at density 2.625, 4 dp becomes 10 px, not 11.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
