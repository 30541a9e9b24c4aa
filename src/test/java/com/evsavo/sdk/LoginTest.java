/*
 * Drives login through the screens against the test server. Each test judges the SDK by the
 * strings its callbacks add to events, by toasts, by started activities, by stored data and by how
 * many requests the server counted. savedAccount gives an account that only the server knows.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginTest extends SdkTestCase {

    /**
     * After registering, the test clears shared preferences and the login flag and empties events,
     * so the next login finds nothing saved on the phone.
     */
    private String savedAccount() {
        initSdk();
        String name = registerOnScreens("secret123");
        // A new device: the server knows the account, the phone has nothing saved.
        Util.clear_shared();
        SdkConstants.isLoggedIn = false;
        events.clear();
        return name;
    }

    @Test
    public void loginBeforeInitOnlyToasts() {
        // The count taken first lets the test prove that no login request went out.
        int before = server.requestCount("user/login");
        EvsaVo.getInstance(game).login(loginCallback());
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before, server.requestCount("user/login"));
    }

    @Test
    public void loginOnTheScreenSavesTheAccountAndReports() {
        String name = savedAccount();
        loginOnScreen(name, "secret123");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("login " + name + " "));
        assertTrue(SdkConstants.isLoggedIn);
        // A screen login stores the name and password in shared preferences and in the login table
        // of the database.
        assertEquals(name, Util.getString(game, "username"));
        assertEquals("secret123", Util.getString(game, "password"));
        Cursor cursor = new DBDao(game).select("select password from login where username=?", new String[] { name });
        assertTrue(cursor.moveToNext());
        assertEquals("secret123", cursor.getString(0));
        cursor.close();

        // The next login uses the saved account and opens no screen.
        EvsaVo.getInstance(game).login(loginCallback());
        // This second login uses the saved account and succeeds without a screen, so its event
        // arrives later and no activity is started.
        waitFor("auto login", () -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("login " + name + " "));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void autoLoginAnswerWithoutDataOpensTheLoginScreen() {
        initSdk();
        // Handing the HTTP callback a null answer takes the path for a reply with no data: the
        // flag stays false and the login screen opens with error_code 106.
        new LoginHttpCallback(EvsaVo.getInstance(game)).onSuccess(null);
        assertFalse(SdkConstants.isLoggedIn);
        assertEquals(106, open(FlyLoginActivity.class).getIntent().getIntExtra("error_code", 0));
    }

    @Test
    public void loadingShowsAgainAfterItsDialogWasDismissed() {
        // Any dialog left from earlier is closed first, so the one shown next is new.
        Util.closeProgressDialog();
        Util.showProgressDialog(game, "正在登录...");
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        Util.showProgressDialog(game, "正在登录...");
        // After a dismissal, a fresh dialog must be shown rather than the dismissed one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Util.closeProgressDialog();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndFailsOnLeaving() {
        String name = savedAccount();
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        type(login.get(), "fly_et_login_account", name);
        type(login.get(), "fly_et_login_password", "wrong1234");
        click(login.get(), "fly_layout_login_ok");
        // The refusal only shows the server's message as a toast and keeps the screen open; the
        // failure with code 106 reaches the game when the player backs out.
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.get().isFinishing());
        login.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitClosed(login);
        assertEquals(Arrays.asList("login fail 106 密码错误"), events);
        assertFalse(SdkConstants.isLoggedIn);
    }

    @Test
    public void loginScreenChecksInputBeforeAnyRequest() {
        initSdk();
        int before = server.requestCount("user/login");
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        // Each row holds an account, a password and the expected toast. An empty field is caught
        // first; after that, a 3-character account or a 5-character password falls outside the 6
        // to 16 range.
        String[][] cases = {
                { "", "secret123", "账号或密码不能为空" },
                { "player1", "", "账号或密码不能为空" },
                { "abc", "secret123", "请输入6~16位账号" },
                { "player1", "12345", "请输入6~16位密码" },
        };
        for (String[] input : cases) {
            type(login.get(), "fly_et_login_account", input[0]);
            type(login.get(), "fly_et_login_password", input[1]);
            click(login.get(), "fly_layout_login_ok");
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs reaches the server.
        assertEquals(before, server.requestCount("user/login"));

        // Leaving without logging in is a cancel.
        login.get().finish();
        waitClosed(login);
        assertEquals(Arrays.asList("login cancel"), events);
    }

    @Test
    public void passwordIconTogglesVisibility() {
        initSdk();
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        EditText password = login.get().findViewById(id("fly_et_login_password"));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The first click shows the password in plain text and swaps the icon to fly_pass_hide;
        // the second click masks it again.
        click(login.get(), "fly_img_login_pass_show");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ImageView icon = login.get().findViewById(id("fly_img_login_pass_show"));
        assertEquals(FlyMResource.drawable("fly_pass_hide"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(login.get(), "fly_img_login_pass_show");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
