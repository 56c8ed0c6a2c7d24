/*
 * Loads the vendor table with the application context, then checks that a MAC whose first three
 * octets are listed maps to its vendor. An unlisted prefix and a MAC without separators both give
 * null.
 */
package com.gardatra.wificonnector.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MacVendorLookupTest {
    @Test
    public void findsTheVendorOfAMacInTheTable() {
        MacVendorLookup.loadOuiTable(RuntimeEnvironment.getApplication());
        assertEquals("Raspberry Pi Foundation", MacVendorLookup.lookupVendorByMac("b8:27:eb:12:34:56"));
        // A prefix missing from the table gives null rather than a default.
        assertNull(MacVendorLookup.lookupVendorByMac("02:00:00:12:34:56"));
        // The same digits without colons find nothing, so lookups take the colon-separated form.
        assertNull(MacVendorLookup.lookupVendorByMac("b827eb123456"));
    }
}
