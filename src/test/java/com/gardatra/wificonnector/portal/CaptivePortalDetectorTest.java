/*
 * Runs CaptivePortalDetector.check() against the in-process stub server in three states: probes
 * answered directly, probes redirected by a portal, and no server listening.
 */
package com.gardatra.wificonnector.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import stubs.StubServer;

public class CaptivePortalDetectorTest {
    @After
    public void tearDown() {
        // The portal flag is static, so it is reset here to keep it from leaking into later tests.
        StubServer.setCaptivePortal(false);
        StubServer.stop();
    }

    @Test
    public void noContentPortalAndServerDown() throws Exception {
        StubServer.start();
        assertTrue(CaptivePortalDetector.check().blockingFirst().isNoContent());
        // From now on, probes get a 302 to /login on the Host they requested.
        StubServer.setCaptivePortal(true);
        CaptivePortalDetector.Result portal = CaptivePortalDetector.check().blockingFirst();
        assertTrue(portal.isSuccessful());
        assertEquals("http://connect.rom.miui.com/login", portal.getRedirectUrl());
        StubServer.stop();
        assertTrue(CaptivePortalDetector.check().blockingFirst().isFailure());
    }
}
