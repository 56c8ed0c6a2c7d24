/*
 * Guesses whether the system draws notifications on a dark background. It builds a throwaway
 * notification titled "Custom", turns its content RemoteViews into real views and reads the
 * title's text color. An activity context inflates the layout by resource id, and any other
 * context applies the RemoteViews into a FrameLayout. isDarkTheme treats a text color far from
 * black as light text, and so as a dark background. Both paths return black, which means a light
 * theme, when the notification has no content view.
 */
package com.gardatra.wificonnector.notify;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThemeColorUtils {
    /**
     * Callback for forEachView, run once for each view in the tree.
     */
    private interface ViewVisitor {
        void visit(View v);
    }

    public static boolean isDarkTheme(Context context) {
        return !isSimilarColor(Color.BLACK, getNotificationTextColor(context));
    }

    /**
     * Compares colors by Euclidean distance over red, green and blue and ignores alpha. The
     * 0xff000000 set on each channel cancels out in every difference, so it has no effect on the
     * result. Example: black against white gives sqrt(3 × 255²) ≈ 441.7, which is not similar;
     * black against (100, 100, 100) gives ≈ 173.2, which is similar because it is under 180.
     */
    public static boolean isSimilarColor(int base, int color) {
        int baseRed = Color.red(base) | 0xff000000;
        int baseGreen = Color.green(base) | 0xff000000;
        int baseBlue = Color.blue(base) | 0xff000000;
        int red = Color.red(color) | 0xff000000;
        int green = Color.green(color) | 0xff000000;
        int blue = Color.blue(color) | 0xff000000;
        double distance =
                Math.sqrt((baseRed - red) * (baseRed - red) + (baseGreen - green) * (baseGreen - green) + (baseBlue - blue) * (baseBlue - blue));
        return distance < 180.0;
    }

    public static int getNotificationTextColor(Context context) {
        boolean isActivity = context instanceof AppCompatActivity;
        return isActivity ? getTextColorFromLayout(context) : getTextColorFromApplied(context);
    }

    private static int getTextColorFromLayout(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Custom");
        Notification notification = builder.build();
        RemoteViews content = notification.contentView;
        if (content == null) {
            return Color.BLACK;
        }
        int layoutId = content.getLayoutId();
        ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);

        // android.R.id.title is the standard title view; layouts that use other ids go to the
        // fallback below.
        TextView titleView = container.findViewById(android.R.id.title);
        if (titleView == null) {
            List<TextView> children = new ArrayList<>();
            forEachView(container, v -> {
                if (v instanceof TextView) {
                    children.add((TextView) v);
                }
            });
            // With no title id, the largest text is taken as the title. The strict comparison
            // keeps the first of several equal sizes, and starting from MIN_VALUE lets the first
            // TextView win its first comparison.
            int count = children.size();
            float maxTextSize = Integer.MIN_VALUE;
            int maxViewIndex = 0;
            for (int i = 0; i < count; i++) {
                TextView view = children.get(i);
                float textSize = view.getTextSize();
                if (textSize > maxTextSize) {
                    maxViewIndex = i;
                    maxTextSize = textSize;
                }
            }
            return children.get(maxViewIndex).getCurrentTextColor();
        } else {
            return titleView.getCurrentTextColor();
        }
    }

    private static int getTextColorFromApplied(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Custom");
        Notification notification = builder.build();
        RemoteViews content = notification.contentView;
        if (content == null) {
            return Color.BLACK;
        }
        // apply inflates the RemoteViews and runs the actions it recorded, so the title text
        // "Custom" is already set and can be searched for below.
        ViewGroup container = (ViewGroup) content.apply(context, new FrameLayout(context));

        TextView titleView = container.findViewById(android.R.id.title);
        // Looks for the TextView showing "Custom", the same literal passed to builder.setContentTitle above. The
        // last match wins. With no match, 0 is returned.
        if (titleView == null) {
            AtomicInteger color = new AtomicInteger();
            forEachView(container, v -> {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    if ("Custom".equals(tv.getText().toString())) {
                        color.set(tv.getCurrentTextColor());
                    }
                }
            });
            return color.get();
        } else {
            return titleView.getCurrentTextColor();
        }
    }

    /**
     * Pre-order depth-first walk: each parent is visited before its children, and children are
     * visited in index order. A null view or a null visitor makes the call do nothing.
     */
    private static void forEachView(View v, ViewVisitor visitor) {
        if (v == null || visitor == null) {
            return;
        }
        visitor.visit(v);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                forEachView(vg.getChildAt(i), visitor);
            }
        }
    }
}
