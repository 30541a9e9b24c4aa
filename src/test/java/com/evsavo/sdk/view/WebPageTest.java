/*
 * Opens the forgot-password page the way a player would: init, login, tap the forget-password
 * link, open the FlyWebActivity started, and take the bridge registered as "huosdk". The tests
 * check the URL and title, image errors, the intents and clipboard copy the bridge makes, and the
 * toasts shown when nothing handles an intent. page and webView are set by openForgotPasswordPage,
 * so each test calls it first.
 */
package com.evsavo.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The forgot-password page opened from the login screen, with the page's JS bridge. */
public class WebPageTest extends SdkTestCase {

    private ActivityController<FlyWebActivity> page;
    private WebView webView;

    private WebJsBridge openForgotPasswordPage() throws Exception {
        initSdk();
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        click(login.get(), "fly_layout_login_forget_pass");
        page = open(FlyWebActivity.class);
        webView = page.get().findViewById(id("fly_webView"));
        return (WebJsBridge) shadowOf(webView).getJavascriptInterface("huosdk");
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, so calls must follow the order of
        // the bridge calls.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageLoadsWithItsParamsAndTakesThePagesTitle() throws Exception {
        openForgotPasswordPage();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL carries a data= query parameter; the first title is set by the SDK, and
        // onReceivedTitle then replaces it.
        assertTrue(url, url.matches(".*/api/v7/web/forgetpwd/index\\?.*data=.*"));
        assertEquals("忘记密码", page.get().titleText.getText().toString());

        // The page fetched from the stub server must have a title tag.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(fetch(url));
        assertTrue(title.find());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "找回密码");
        assertEquals("找回密码", page.get().titleText.getText().toString());

        click(page.get(), "fly_layout_title_back");
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void imageThatFailsLeavesThePage() throws Exception {
        openForgotPasswordPage();
        // An error on an image request loads no substitute HTML into the page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, imageRequest(), null);
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void bridgeCopiesAndStartsTheIntentsThePageAsksFor() throws Exception {
        WebJsBridge bridge = openForgotPasswordPage();
        bridge.copyString("客服QQ 12345");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("客服QQ 12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.openQq("12345");
        // openQq builds a chat URI with the number as uin; joinQqgroup's URI ends with the encoded
        // "&k=" and key.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", started().getDataString());
        bridge.joinQqgroup("groupkey");
        assertTrue(started().getDataString().endsWith("%26k%3Dgroupkey"));
        bridge.openPhone("10086");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        bridge.outWeb("https://www.example.com/help");
        assertEquals("https://www.example.com/help", started().getDataString());

        click(page.get(), "fly_img_title_close");
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void bridgeToastsWhenNothingHandlesTheIntent() throws Exception {
        WebJsBridge bridge = openForgotPasswordPage();
        // With activity checking on, starting an intent that no activity resolves throws, and the
        // bridge turns each such failure into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openQq("12345");
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        bridge.outWeb("https://www.example.com/help");
        assertEquals("请安装浏览器", ShadowToast.getTextOfLatestToast());
    }
}
