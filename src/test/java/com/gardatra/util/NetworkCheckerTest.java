/*
 * Checks NetworkChecker.checkNetworkAsync in three states of the StubServer: reachable, behind a
 * captive portal, and stopped. tearDown clears the portal flag before stopping, so the next test
 * starts without a portal.
 */
package com.gardatra.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {
    @After
    public void tearDown() {
        StubServer.setCaptivePortal(false);
        StubServer.stop();
    }

    /**
     * Turns the two callback flags into a string such as "true false", so one assertEquals checks
     * both. The wait is up to 30 seconds; if no callback arrives, it throws TimeoutException.
     */
    private static String check() throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        NetworkChecker.checkNetworkAsync((ok, needApprove) -> result.complete(ok + " " + needApprove), 1);
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void reachableBehindPortalAndDown() throws Exception {
        StubServer.start();
        assertEquals("true false", check());
        StubServer.setCaptivePortal(true);
        // A portal makes the check report no access but a need to approve.
        assertEquals("false true", check());
        StubServer.stop();
        // With the server stopped, both flags are false.
        assertEquals("false false", check());
    }
}
