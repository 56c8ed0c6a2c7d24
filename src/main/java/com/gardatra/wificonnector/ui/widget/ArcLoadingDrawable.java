/*
 * Draws a looping loader made of dashed circles centred on the bottom middle of the bounds and a
 * 45-degree pie wedge that turns once every 2000 ms over a fixed sweep-gradient shader. The
 * animator writes the wedge start angle into sweepAngle and invalidates, and draw reads it. A
 * bounds change rebuilds the wedge oval, the shader and the circles through updateGeometry, while
 * setRadii rebuilds only the circles. stop only clears the running flag, and the animator ends at
 * the next turn boundary.
 */
package com.gardatra.wificonnector.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

public class ArcLoadingDrawable extends Drawable implements Animatable {
    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutLinearInInterpolator();
    private int[] radii;
    /**
     * Wedge start angle in degrees, clockwise from 3 o'clock, running from 90 (straight down) to
     * 450.
     */
    private float sweepAngle;
    private Path arcPath;
    private RectF arcRect;
    private Paint strokePaint;
    private Paint sweepPaint;
    /**
     * Requested state, kept apart from animator.isRunning(): after stop() the animator keeps
     * playing until its current turn ends.
     */
    private boolean running;
    private int strokeWidth;
    private int dashSpacing;
    private int color;
    private ValueAnimator animator;

    public ArcLoadingDrawable() {
        arcPath = new Path();
        arcRect = new RectF();
        strokeWidth = dpToPx(1);
        dashSpacing = strokeWidth * 3;
        color = Color.WHITE;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        // Each dash is one stroke width long and each gap is three times that, so at density 2.0
        // that is 2 px on and 6 px off.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, dashSpacing}, 0));

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setDither(true);

        animator = ValueAnimator.ofFloat(90, 90 + 360);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Let the current turn finish before stopping
                if (!running) {
                    animator.end();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // Bounds are still empty here, so this only gives sweepPaint a shader before the first
        // onBoundsChange.
        updateGeometry(getBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        updateGeometry(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getBounds());

        canvas.drawPath(arcPath, strokePaint);
        // Passing true for useCenter makes a filled slice from the oval centre. Its colour comes
        // only from the shader, which stays fixed while the slice moves over it.
        canvas.drawArc(arcRect, sweepAngle, 45, true, sweepPaint);

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setRadii(int... radii) {
        this.radii = radii;
        updatePath();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (isRunning()) return;

        running = true;
        // After stop() the old turn may still be playing, and setting running again keeps it
        // repeating rather than restarting it.
        if (animator.isRunning()) return;
        animator.start();
    }

    @Override
    public void stop() {
        // end() runs only at a turn boundary, leaving the wedge at 450, which points the same way
        // as the 90 it starts from.
        if (isRunning()) {
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    // Dashed circles centred on the bottom middle, one per given radius
    private void updatePath() {
        // Until setRadii is called, the path stays empty and only the wedge is drawn.
        if (radii == null) return;

        Rect bounds = getBounds();
        int centerX = bounds.width() / 2;
        int bottom = bounds.bottom;
        arcPath.reset();
        for (int radius : radii) {
            arcPath.addCircle(centerX, bottom, radius, Path.Direction.CCW);
        }
    }

    private void updateGeometry(Rect bounds) {
        // For bounds (0,0,200,100), radius 200 gives top -100, bottom 300, left -100 and right
        // 300, an oval centred on (100,100). The stretch below then moves the bottom to 340 and
        // the centre to (100,120), below the view.
        int radius = Math.max(bounds.height(), bounds.width());
        arcRect.set(bounds);
        arcRect.top = arcRect.height() - radius;
        arcRect.bottom = arcRect.top + radius * 2;
        arcRect.left = arcRect.width() / 2.f - radius;
        arcRect.right = arcRect.left + radius * 2;
        arcRect.bottom += 0.2 * radius;
        // The shader uses the same pivot as the wedge, and its visible stops lie at 255 and 285
        // degrees (0.7083333 and 0.7916667 of a turn).
        sweepPaint.setShader(new SweepGradient(arcRect.centerX(), arcRect.centerY(), new int[]{0x00000000, 0x60fceb36, 0x10fceb36, 0x00000000}, new float[]{0, 0.7083333f, 0.7916667f, 1}));

        updatePath();
    }

    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
