/*
 * Reads the installed package's version code and name from the package manager, using the context
 * from getContext for every lookup. Each getter catches lookup failures and falls back to 0 for
 * the code or null for the name, and getFullVersion joins the two as name.code.
 */
package com.gardatra.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Helper class for getting the app version.
 */
public class AppVersion {
    
    static public Context getContext() {
        return com.gardatra.core.AppContextProvider.getContext();
    }
    

    /**
     * Gets the code of the current version of the app.
     *
     * @return the version code of the app or 0 on error.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // Looks up the package info for this app's own package name; any exception, including
            // a null context, ends in the catch and keeps 0.
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return versionCode;
    }

    /**
     * Gets the name of the installed version of the app.
     *
     * @return the version name of the app.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return versionName;
    }

    /**
     * Concatenates the app's version name with the app's code to give a full app's version.
     */
    public static String getFullVersion() {
        // Example: name "2.1" and code 35 give "2.1.35"; if both lookups fail, the result is
        // "0.0".
        String version = getVersionName();
        if (version == null) {
            version = "0";
        }
        version += ".";
        version += getVersionCode();
        return version;
    }
}
