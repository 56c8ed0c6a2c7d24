/*
 * Replacement span that draws its text as a padded, rounded tag in its own fixed size and colours.
 * The tag is centred vertically on the middle of the surrounding line's glyphs rather than on the
 * baseline, and getSize reserves the tag's width in the line.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedTagSpan extends ReplacementSpan {
    private Paint fillPaint;
    private Paint textPaint;
    private RectF rect;
    private Rect textBounds;
    private int padding;
    private int radius;
    private int textSize;
    private int textColor;
    private int backgroundColor;

    public RoundedTagSpan() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        textBounds = new Rect();
        padding = dpToPx(4);
        radius = dpToPx(2);
        textSize = dpToPx(12);
        textPaint.setTextSize(textSize);
        textColor = Color.WHITE;
        backgroundColor = 0xfffe8f28;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int lineBaseline, int bottom, Paint paint) {
        // The line's paint is measured first, to find how tall the surrounding text is, and
        // textBounds is then reused for the tag paint.
        paint.getTextBounds(text.toString(), start, end, textBounds);
        float widthText = textBounds.width();
        int heightText = textBounds.height();

        textPaint.getTextBounds(text.toString(), start, end, textBounds);
        // With surrounding height 20, tag text height 14 and padding 8, the centre is baseline -
        // 10, so the box spans baseline - 25 to baseline + 5 and the text below is drawn at
        // baseline - 3. Integer division rounds each half down.
        rect.set(x, lineBaseline - heightText / 2 - textBounds.height() / 2 - padding, x + textBounds.width() + padding * 2, lineBaseline - heightText / 2 + textBounds.height() / 2 + padding);

        fillPaint.setColor(backgroundColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawText(text, start, end, x + padding, lineBaseline - heightText / 2 + textBounds.height() / 2, textPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width comes from the tag paint, as drawn. fm is left untouched, so line
        // height does not change.
        return Math.round(textWidth(textPaint, text, start, end)) + 2 * padding;
    }

    private float textWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    /**
     * Truncates, so fractional pixels are dropped; it uses system display metrics rather than a
     * context.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
