/*
 * Starts the platform server stand-in, runs the example game under Robolectric and acts as the
 * person at the SDK's screens. Started by: mvn -q test -Dtest=RunExample
 */
package com.evsavo.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.view.FlyLoginActivity;
import com.evsavo.sdk.view.FlyRegisterActivity;
import com.evsavo.sdk.view.FlyRegisterFastActivity;
import com.evsavo.sdk.view.FlySwitchActivity;
import com.evsavo.sdk.view.FlyWebActivity;
import com.evsavo.sdk.view.WebJsBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The helpers used below, such as server, open, click, type, waitFor and answerAlert, come from
 * SdkTestCase.
 */
public class RunExample extends SdkTestCase {

    @Test
    public void playTheGame() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate's init begins
        // here, and the calls after it wait for init to finish.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor("init", () -> SdkConstants.isInitialized);

        game.login();
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        click(login.get(), "fly_layout_login_register");
        ActivityController<FlyRegisterActivity> register = open(FlyRegisterActivity.class);
        click(register.get(), "fly_layout_register_title_account");
        type(register.get(), "fly_et_register_account", newName());
        type(register.get(), "fly_et_register_account_password", "secret123");
        click(register.get(), "fly_layout_register_ok");
        // Each screen is first waited on until it closes. Its result is then handed to the screen
        // that opened it, and only after that is the opener waited on in turn.
        waitClosed(register);
        returnResult(register, login.get());
        waitClosed(login);

        game.roleInfo();
        // roleInfo is checked by its request reaching the server, not by its callback.
        waitFor("role", () -> server.requestCount("user/uproleinfo") > 0);
        game.createFloatView();

        game.pay();
        ActivityController<FlyWebActivity> payPage = open(FlyWebActivity.class);
        WebView webView = payPage.get().findViewById(id("fly_webView"));
        // The pay page is fetched directly with paytype=alipay added, and the argument of its
        // huosdk.huoPay("...") call is passed to the bridge by hand, because Robolectric's WebView
        // runs no JavaScript. If the page holds no such call, find returns false and group(1)
        // throws IllegalStateException.
        String html = fetch(shadowOf(webView).getLastLoadedUrl() + "&paytype=alipay");
        Matcher script = Pattern.compile("huosdk\\.huoPay\\(\"([^\"]+)\"\\)").matcher(html);
        script.find();
        ((WebJsBridge) shadowOf(webView).getJavascriptInterface("huosdk")).huoPay(script.group(1));
        waitClosed(payPage);

        game.switchAccount();
        ActivityController<FlySwitchActivity> switchList = open(FlySwitchActivity.class);
        click(switchList.get(), "fly_tv_switch_account_other");
        ActivityController<FlyLoginActivity> other = open(FlyLoginActivity.class);
        click(other.get(), "fly_layout_login_register_fast");
        ActivityController<FlyRegisterFastActivity> fast = open(FlyRegisterFastActivity.class);
        // The one-tap screen fills in the trial account only later, so the test confirms it once
        // the account field shows text.
        waitFor("a trial account", () -> ((android.widget.TextView) fast.get()
                .findViewById(id("fly_tv_register_fast_account"))).getText().length() > 0);
        click(fast.get(), "fly_layout_register_fast_ok");
        waitClosed(fast);
        returnResult(fast, other.get());
        waitClosed(other);
        // Two results travel back: the one-tap register's to the second login screen, then that
        // login's to the switch list.
        returnResult(other, switchList.get());
        waitClosed(switchList);

        game.logout();
        answerAlert(true);
        waitFor("logout", () -> !SdkConstants.isLoggedIn);

        game.exitGame();
        answerAlert(true);
    }
}
