/*
 * Tests the register screens reached from the login screen: by phone with an SMS code, by account
 * name, one-tap with a name the server offers, the agreement link, and input checks made on the
 * device. openFromLogin initialises the SDK, calls login, opens the login screen and presses a
 * button that starts the register screen. backOnLoginScreen completes the chain: it hands the
 * register result back to the login screen, then checks that the login callback got the new name
 * and that the name was saved and marked logged in. The server's request counters show whether an
 * action reached the server at all.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyLoginActivity;
import com.evsavo.sdk.view.FlyRegisterActivity;
import com.evsavo.sdk.view.FlyRegisterFastActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestCase {

    /**
     * Login screen the current test opened; backOnLoginScreen needs it to receive the register
     * result.
     */
    private ActivityController<FlyLoginActivity> loginScreen;

    /**
     * open only takes the most recently started activity, so the button must start exactly the
     * given screen class or the test fails.
     */
    private <T extends android.app.Activity> ActivityController<T> openFromLogin(String button, Class<T> screen) {
        initSdk();
        EvsaVo.getInstance(game).login(loginCallback());
        loginScreen = open(FlyLoginActivity.class);
        click(loginScreen.get(), button);
        return open(screen);
    }

    /** The register screen closed with its result; the login screen saves it and reports. */
    private void backOnLoginScreen(ActivityController<? extends android.app.Activity> register, String name) {
        waitClosed(register);
        // Robolectric does not route results between activities by itself, so the result is handed
        // to the login screen here.
        returnResult(register, loginScreen.get());
        waitClosed(loginScreen);
        assertEquals(1, events.size());
        // The event reads "login <nickname> <memId>", so the prefix checks the nickname only.
        assertTrue(events.get(0), events.get(0).startsWith("login " + name + " "));
        assertEquals(name, Util.getString(game, "username"));
        assertTrue(SdkConstants.isLoggedIn);
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        ActivityController<FlyRegisterActivity> register = openFromLogin("fly_layout_login_register",
                FlyRegisterActivity.class);
        // Builds an 11-digit number: nanoTime mod 10^8, zero-padded to 8 digits; for example
        // 1234567 gives 13901234567, so runs rarely reuse a phone.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(register.get(), "fly_et_register_phone", phone);
        click(register.get(), "fly_layout_register_send_verify");
        // Sending runs off the main thread; waitFor pumps the main looper until the success toast
        // shows.
        waitFor("the code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView sendText = register.get().findViewById(id("fly_tv_register_send_verify"));
        // While a code is pending, the button text is a countdown of seconds left.
        assertTrue(sendText.getText().toString(), sendText.getText().toString().matches("还剩\\d+s"));
        // Reads the code the server issued for this phone, as the person would from the SMS.
        String code = server.smsCode(phone);
        int sent = server.requestCount("sms/send");
        click(register.get(), "fly_layout_register_send_verify");
        // A second press during the countdown must send no new SMS request.
        assertEquals(sent, server.requestCount("sms/send"));

        type(register.get(), "fly_et_register_phone_password", "secret123");
        type(register.get(), "fly_et_register_phone_verify", code);
        click(register.get(), "fly_layout_register_ok");
        backOnLoginScreen(register, phone);
    }

    @Test
    public void registerByAccountName() {
        // Runs before openFromLogin, which initialises the SDK again and starts a new login.
        String taken = registerTakenName();
        ActivityController<FlyRegisterActivity> register = openFromLogin("fly_layout_login_register",
                FlyRegisterActivity.class);
        click(register.get(), "fly_layout_register_title_account");
        type(register.get(), "fly_et_register_account", taken);
        type(register.get(), "fly_et_register_account_password", "secret123");
        click(register.get(), "fly_layout_register_ok");
        waitFor("the refusal", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the taken name, and the screen stays open for another try.
        assertFalse(register.get().isFinishing());

        String name = newName();
        // Only the name changes; the password typed before is kept.
        type(register.get(), "fly_et_register_account", name);
        click(register.get(), "fly_layout_register_ok");
        backOnLoginScreen(register, name);
    }

    private String registerTakenName() {
        initSdk();
        String name = registerOnScreens("secret123");
        // Clears the saved account and the login flag so the next login call shows the login
        // screen again.
        Util.clear_shared();
        SdkConstants.isLoggedIn = false;
        return name;
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        ActivityController<FlyRegisterActivity> register = openFromLogin("fly_layout_login_register",
                FlyRegisterActivity.class);
        click(register.get(), "fly_layout_register_title_account");
        click(register.get(), "fly_tv_register_account_agreement");
        // The link only starts the web screen; the test checks the intent without opening it.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evsavo.sdk.view.FlyWebActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("/api/v7/web/user/xieyi"));
        assertEquals("用户协议", web.getStringExtra("title"));
    }

    @Test
    public void oneTapRegisterWithTheOfferedName() {
        ActivityController<FlyRegisterFastActivity> fast = openFromLogin("fly_layout_login_register_fast",
                FlyRegisterFastActivity.class);
        TextView account = fast.get().findViewById(id("fly_tv_register_fast_account"));
        // The trial name arrives from the server asynchronously.
        waitFor("a trial name", () -> account.getText().length() > 0);
        String first = account.getText().toString();
        // The offered name must pass the SDK's own account-name rule.
        assertTrue(first, Util.isMatchAccount(first));
        click(fast.get(), "fly_tv_register_fast_account_refresh");
        // Refresh must bring a different name before the one shown is registered.
        waitFor("another name", () -> !first.equals(account.getText().toString()));
        String name = account.getText().toString();
        assertNotEquals(first, name);
        click(fast.get(), "fly_layout_register_fast_ok");
        backOnLoginScreen(fast, name);
    }

    @Test
    public void registerScreensCheckInputBeforeAnyRequest() {
        ActivityController<FlyRegisterActivity> register = openFromLogin("fly_layout_login_register",
                FlyRegisterActivity.class);
        // Counted before the checks; unchanged counts at the end prove that no case reached the
        // server.
        int sms = server.requestCount("sms/send");
        int mobile = server.requestCount("user/registermobile");
        click(register.get(), "fly_layout_register_send_verify");
        // Sending a code with an empty phone field is refused before anything else.
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        // Each row is phone, password, code and expected toast, with one bad field at a time: a
        // 7-digit phone, an empty password, a 3-character password, a 2-digit code.
        String[][] phoneCases = {
                { "1390000", "secret123", "1234", "请输入正确的手机号" },
                { "13900000000", "", "1234", "手机号、密码或验证码不能为空" },
                { "13900000000", "123", "1234", "请输入6~16位密码" },
                { "13900000000", "secret123", "12", "请输入4位验证码" },
        };
        for (String[] input : phoneCases) {
            type(register.get(), "fly_et_register_phone", input[0]);
            type(register.get(), "fly_et_register_phone_password", input[1]);
            type(register.get(), "fly_et_register_phone_verify", input[2]);
            click(register.get(), "fly_layout_register_ok");
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        // Eleven digits but starting with 2 is still rejected, so the check is on the number's
        // form and not only its length.
        type(register.get(), "fly_et_register_phone", "23900000000");
        click(register.get(), "fly_layout_register_send_verify");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Switches to the account tab, whose fields are checked separately.
        click(register.get(), "fly_layout_register_title_account");
        // Each row is name, password and expected toast: an empty name, the too-short name abc,
        // and the too-short password 12.
        String[][] accountCases = {
                { "", "secret123", "用户名或密码不能为空" },
                { "abc", "secret123", "请输入6~16位用户名" },
                { "player123", "12", "请输入6~16位密码" },
        };
        for (String[] input : accountCases) {
            type(register.get(), "fly_et_register_account", input[0]);
            type(register.get(), "fly_et_register_account_password", input[1]);
            click(register.get(), "fly_layout_register_ok");
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sms, server.requestCount("sms/send"));
        assertEquals(mobile, server.requestCount("user/registermobile"));
    }
}
