// Stand-in for the desugar runtime's ThrowableExtension, which Android's build injects into an app and no
// registry serves. Only the member that the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
