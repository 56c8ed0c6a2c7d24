// Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): with() starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Unlike Fabric, it returns nothing and starts only Crashlytics kits.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (kit instanceof Crashlytics) {
                Crashlytics.start((Crashlytics) kit);
            }
        }
    }
}
