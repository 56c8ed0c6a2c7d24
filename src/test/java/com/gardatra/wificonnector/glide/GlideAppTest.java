/*
 * Builds a GlideApp request for the application context, chains two crop options on it and checks
 * that a clone of the result is still a GlideRequestBuilder, so the typed builder and its option
 * methods survive being copied.
 */
package com.gardatra.wificonnector.glide;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {
    @Test
    public void requestsGetTheTypedBuilderAndItsOptions() {
        // The manager's shared options are locked and clone themselves on change; an option that
        // got the shared copy back from clone() would recurse until the stack overflows.
        GlideRequestBuilder<Drawable> request = GlideApp.with(RuntimeEnvironment.getApplication())
                .load("file:///android_asset/sites/site_google.png")
                .centerCrop()
                .circleCrop();

        // Reaching this line already shows that the chained options returned normally. The clone
        // must still be the typed subclass.
        assertTrue(request.clone() instanceof GlideRequestBuilder);
    }
}
