/*
 * Reads four flags from the PreferenceStore singleton under Robolectric with WifiApplication,
 * checks their defaults, then checks that two setters change what the observables give.
 */
package com.gardatra.wificonnector.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardatra.wificonnector.WifiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WifiApplication.class)
public class PreferenceStoreTest {
    @Test
    public void defaultsAndToggles() {
        PreferenceStore store = PreferenceStore.getInstance();
        // observeWifiMonitor and observeDauNew start true; the other two start false.
        assertTrue(store.observeWifiMonitor().blockingFirst());
        assertTrue(store.observeDauNew().blockingFirst());
        assertFalse(store.observeMainShortcutCreated().blockingFirst());
        assertFalse(store.observeUserAgreementAgreed().blockingFirst());
        store.setMainShortcutCreated(true);
        store.setDauNew(false);
        // The first value of an observe call made after a setter reflects that setter.
        assertTrue(store.observeMainShortcutCreated().blockingFirst());
        assertFalse(store.observeDauNew().blockingFirst());
    }
}
