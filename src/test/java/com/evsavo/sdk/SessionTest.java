/*
 * Tests logout and role reporting for an account that logged in on the login screen. loggedIn
 * registers a new account, clears the saved account and login flag, then logs in again by typing
 * the name and password, so the session comes from the login screen and not from registering.
 * events is emptied afterwards, so each test sees only its own callbacks. role() builds the role
 * fields that roleInfo sends here and that PayTest's order starts from.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsavo.sdk.callback.ILogoutCallback;
import com.evsavo.sdk.callback.IRoleCallback;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

/** Log out and report role, after a login on the login screen. */
public class SessionTest extends SdkTestCase {

    /**
     * Records logout callbacks in events.
     */
    private final ILogoutCallback logoutCallback = new ILogoutCallback() {
        @Override
        public void onSuccess() {
            events.add("logout");
        }

        @Override
        public void onFail(int code, String msg) {
            events.add("logout fail " + code + " " + msg);
        }

        @Override
        public void onCancel() {
            events.add("logout cancel");
        }
    };

    private final IRoleCallback roleCallback = new IRoleCallback() {
        @Override
        public void onSuccess() {
            events.add("role");
        }

        @Override
        public void onFail(int code, String msg) {
            events.add("role fail " + code + " " + msg);
        }
    };

    private void loggedIn() {
        initSdk();
        String name = registerOnScreens("secret123");
        // With no saved account and the flag off, loginOnScreen's login call shows the login
        // screen.
        Util.clear_shared();
        SdkConstants.isLoggedIn = false;
        loginOnScreen(name, "secret123");
        events.clear();
    }

    /**
     * Package-private and static so PayTest can build its order on the same role fields.
     */
    static HashMap<String, String> role() {
        HashMap<String, String> map = new HashMap<>();
        map.put("role_type", "1");
        map.put("server_id", "s1");
        map.put("server_name", "一区");
        map.put("role_id", "r100");
        map.put("role_name", "勇士");
        map.put("party_name", "");
        map.put("role_level", "12");
        map.put("role_vip", "3");
        map.put("role_balence", "88.5");
        map.put("rolelevel_ctime", "1700000000");
        map.put("rolelevel_mtime", "1700000600");
        return map;
    }

    @Test
    public void roleInfoReachesTheServerAfterALoginOnTheScreen() throws Exception {
        loggedIn();
        EvsaVo.getInstance(game).roleInfo(role(), roleCallback);
        waitFor("role callback", () -> !events.isEmpty());
        assertEquals(Arrays.asList("role"), events);
        // Reads what the server stored under the member id that the login saved on the phone.
        JSONObject kept = server.roleInfo(Util.getString(game, "mem_id"));
        assertEquals("勇士", kept.getString("role_name"));
        // Values travel as strings, so 88.5 and the timestamps must keep their exact text.
        assertEquals("88.5", kept.getString("role_balence"));
        assertEquals("1700000000", kept.getString("rolelevel_ctime"));
        assertEquals("1700000600", kept.getString("rolelevel_mtime"));
    }

    @Test
    public void logoutAfterConfirming() {
        loggedIn();
        EvsaVo.getInstance(game).logout(true, logoutCallback);
        // Cancelling the confirm dialog reports onCancel and leaves the login in place.
        assertEquals("是否注销当前账号？", answerAlert(false));
        assertEquals(Arrays.asList("logout cancel"), events);
        assertTrue(SdkConstants.isLoggedIn);

        EvsaVo.getInstance(game).logout(true, logoutCallback);
        answerAlert(true);
        waitFor("logout", () -> events.size() == 2);
        assertEquals("logout", events.get(1));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkConstants.isLoggedIn);
        // Logout also clears the saved username.
        assertEquals("", Util.getString(game, "username"));

        // The server ended the session: a role report is refused now.
        SdkConstants.isLoggedIn = true;
        // With the flag forced on, the SDK's own check passes and the server's answer decides the
        // result.
        EvsaVo.getInstance(game).roleInfo(role(), roleCallback);
        waitFor("role callback", () -> events.size() == 3);
        assertEquals("role fail 109 请先登录", events.get(2));
    }

    @Test
    public void logoutWithoutDialog() {
        loggedIn();
        // Clears recorded dialogs so the null check below proves that this logout showed none.
        ShadowAlertDialog.reset();
        EvsaVo.getInstance(game).logout(false, logoutCallback);
        waitFor("logout", () -> !events.isEmpty());
        assertEquals(Arrays.asList("logout"), events);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutAndRoleInfoNeedALogin() {
        initSdk();
        EvsaVo.getInstance(game).logout(false, logoutCallback);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the second check cannot pass on the first call's toast.
        ShadowToast.reset();
        EvsaVo.getInstance(game).roleInfo(role(), roleCallback);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }
}
