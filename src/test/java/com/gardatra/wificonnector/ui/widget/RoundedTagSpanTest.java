/*
 * Checks that RoundedTagSpan draws the same pixels on its first draw as on a second one. Each draw
 * goes into a fresh bitmap, using native graphics at xxhdpi so real text metrics and density
 * apply.
 */
package com.gardatra.wificonnector.ui.widget;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedTagSpanTest {
    @Test
    public void firstDrawSizesTheTagLikeLaterDraws() {
        RoundedTagSpan span = new RoundedTagSpan();
        Paint linePaint = new Paint();
        // Sets the line text size in pixels through the span's own dp conversion, so it scales
        // with the xxhdpi density.
        linePaint.setTextSize(RoundedTagSpan.dpToPx(16));

        Bitmap first = drawTag(span, linePaint);
        Bitmap second = drawTag(span, linePaint);

        // Any pixel difference means the first draw sized the tag differently from later draws.
        assertTrue(first.sameAs(second));
    }

    private static Bitmap drawTag(RoundedTagSpan span, Paint linePaint) {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Draws characters 0 to 5 of the text at x 10, with line top 0, baseline 120 and bottom
        // 200.
        span.draw(new Canvas(bitmap), "Saved", 0, 5, 10, 0, 120, 200, linePaint);
        return bitmap;
    }
}
