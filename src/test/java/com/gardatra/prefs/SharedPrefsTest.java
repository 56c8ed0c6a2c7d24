/*
 * Checks that SharedPrefs.getString returns the caller's default for an absent key, and returns
 * the stored value once putString has written that same key. The store is named "test" and uses
 * the Robolectric application.
 */
package com.gardatra.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {
    @Test
    public void missingKeyGivesTheCallersDefault() {
        SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication(), "test");
        assertEquals("fallback", prefs.getString("missing", "fallback"));
        prefs.putString("missing", "stored");
        assertEquals("stored", prefs.getString("missing", "fallback"));
    }
}
