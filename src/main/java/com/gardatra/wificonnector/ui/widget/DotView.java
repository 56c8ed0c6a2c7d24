/*
 * Draws a four-step rating scale: a line through four dots spaced dotSpacing apart, with a label
 * centred under each dot. Dots and labels at an index up to level use the active colours and the
 * rest use the inactive ones. setType changes level and redraws; for example, level 1 highlights
 * Slow and OK, a negative level highlights none, and 3 or more highlights all four.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gardatra.wifi.R;

public class DotView extends View {

    private Paint paint;
    private int startX;
    private int dotSize;
    private int lineWidth;
    private int lineColor=0xFFDCE5EB;
    private int activeDotColor=0xFF6A5CF6;
    private int inactiveDotColor=0xFFE0E8ED;
    private int activeLabelColor=0xFF22160F;
    private int inactiveLabelColor=0xFFE4EBEF;
    private int dotSpacing;
    private int labelTextSize;
    /**
     * Public and read directly by onDraw; assigning it without setType does not trigger a redraw.
     */
    public int level=0;
    private String[] labels = {"Slow", "OK", "Fast", "Super Fast"};

    public DotView(Context context) {
        super(context);
        initPaint();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.colorWifiUnlockedSubtitle));
        labelTextSize = dpToPx(14);
        dotSize=dpToPx(8);
        lineWidth=dpToPx(2);
        startX=dpToPx(16);
        dotSpacing=dpToPx(80);
    }

    public void setType(int type) {
        level=type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // The line runs through the dot centres at y = dotSize/2, from the first dot to the
        // fourth.
        canvas.drawLine(startX, dotSize/2, startX+dotSpacing*3, dotSize/2, paint);

        // With a round cap, a point drawn at stroke width dotSize becomes a filled circle of that
        // diameter.
        paint.setStrokeWidth(dotSize);
        for (int i = 0; i <=3; i++) {
            if (i>level) {
                paint.setColor(inactiveDotColor);
            } else {
                paint.setColor(activeDotColor);
            }
            canvas.drawPoint( startX+i*dotSpacing, dotSize/2, paint);
        }

        canvas.save();
        // Moves the text baseline below the dots by the dot size, half the text size and 16dp.
        canvas.translate(0,dotSize+labelTextSize/2+dpToPx(16));

        paint.setTextSize(labelTextSize);
        for (int i = 0; i <=3; i++) {
            if (i>level) {
                paint.setColor(inactiveLabelColor);
            } else {
                paint.setColor(activeLabelColor);
            }
            // Subtracting half the measured width centres each label under its dot.
            Float labelWidth=paint.measureText(labels[i]);
            canvas.drawText(labels[i], startX+i*dotSpacing-labelWidth/2, 0, paint);
        }
        canvas.restore();

    }


    /**
     * Truncates to whole pixels using the system display density.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
