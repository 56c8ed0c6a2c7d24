/*
 * Shared helpers for UI tests that advance the main looper in real time. await() polls a supplier
 * until it gives a non-null value. tap() clicks a list row found by its text and waits for the
 * next started activity. handles() registers a fake activity so that an intent resolves to another
 * package.
 */
package com.gardatra.wificonnector.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/** Steps of the tests as a user and the device take them. */
public final class UiSteps {
    private UiSteps() {
    }

    /** Runs the main looper until {@code value} gives non-null, for up to 5 s; returns it. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = null;
        // 100 rounds of 50 ms, about 5 s. Returns null if nothing arrived, leaving the check to
        // the caller.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    /** Taps the one row of the list that shows {@code text}; returns the screen it opened, if any. */
    public static Intent tap(RecyclerView list, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // Stops at the first row holding the text and clicks that row. Only the child views
        // currently laid out are searched, so an off-screen row is not found.
        for (int i = 0; i < list.getChildCount() && found.isEmpty(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) list.getChildAt(i).performClick();
        }
        // Exactly one view in that row may match; no match, or a match repeated within the row,
        // fails here.
        assertEquals(1, found.size());
        // Gives null after about 5 s if the tap opened nothing.
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Installs an activity of {@code packageName} that handles {@code intent}. */
    public static void handles(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Only forms the component name; resolution depends on the intent registered below.
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
