/*
 * Checks that WifiSwitch keeps state set from code out of its change events, while a user click
 * still emits one. Events are observed through the RxBinding checked-change stream.
 */
package com.gardatra.wificonnector.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jakewharton.rxbinding2.widget.RxCompoundButton;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiSwitchTest {
    @Test
    public void stateFromWifiStaysSilentAndUserClickIsReported() {
        WifiSwitch wifiSwitch = new WifiSwitch(RuntimeEnvironment.getApplication());
        // skipInitialValue drops the value sent on subscribe, so only later changes are recorded.
        TestObserver<Boolean> toggles = RxCompoundButton.checkedChanges(wifiSwitch).skipInitialValue().test();

        // With false as the second argument, the state changes but no change event goes out.
        wifiSwitch.setChecked(true, false);
        assertTrue(wifiSwitch.isChecked());
        toggles.assertNoValues();

        wifiSwitch.performClick();
        assertFalse(wifiSwitch.isChecked());
        // The click turns true into false and emits exactly that one value.
        toggles.assertValues(false);
    }
}
