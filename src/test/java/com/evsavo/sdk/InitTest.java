/*
 * Checks init against the test server. A good answer marks the SDK initialised, sets a
 * 32-character user token and shows a toast. A reply the SDK cannot read, set up here by offering
 * a one-byte update, or a missing app_id ends in code 105 and leaves the SDK uninitialised.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsavo.sdk.utils.SdkConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

public class InitTest extends SdkTestCase {

    @Test
    public void initReachesTheServerAndReportsSuccess() {
        EvsaVo.initInstance(game, appParams(), initCallback());
        // Init reports later, so the test polls until the callback has added an event.
        waitFor("init callback", () -> !events.isEmpty());
        assertEquals(Arrays.asList("init"), events);
        assertTrue(SdkConstants.isInitialized);
        assertEquals(32, SdkConstants.userToken.length());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerThatCannotBeReadFailsTheInit() {
        server.offerUpdate("beta", new byte[1]);
        EvsaVo.initInstance(game, appParams(), initCallback());
        waitFor("init callback", () -> !events.isEmpty());
        assertEquals(Arrays.asList("init fail 105 初始化失败"), events);
        assertFalse(SdkConstants.isInitialized);
    }

    @Test
    public void initWithoutAppIdIsRefused() {
        HashMap<String, String> params = appParams();
        params.remove("app_id");
        EvsaVo.initInstance(game, params, initCallback());
        waitFor("init callback", () -> !events.isEmpty());
        assertEquals(Arrays.asList("init fail 105 缺少app_id或client_id"), events);
        assertFalse(SdkConstants.isInitialized);
    }
}
