// Stand-in for Walle's WalleChannelReader (com.meituan.android.walle:library, not served by any registry).
// The channel lives in a block of the signed, installed APK; without one, as here, every answer is null.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }

    public static String get(Context context, String key) {
        return null;
    }
}
