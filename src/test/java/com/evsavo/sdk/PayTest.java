/*
 * Drives the SDK's pay flow. openPayPage logs in a freshly registered account, calls pay with a
 * fixed order and opens the web pay page. choose then fetches that page from the server with a
 * paytype and passes the order string that the page's huosdk.huoPay call carries to the bridge.
 * Each test checks which pay callback ends up in events, or that nothing started. PayTask.cashier
 * is static and shared by every test: one test sets it to a paid result, and the @After method
 * puts LEAVES_UNPAID back before the next test.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.evsavo.sdk.view.FlyH5PayActivity;
import com.evsavo.sdk.view.FlyWebActivity;
import com.evsavo.sdk.view.WebJsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pay through the pay page and each plug-in; the test plays the page's script. */
public class PayTest extends SdkTestCase {

    /**
     * Pay web page of the current test, set by openPayPage; choose reads its last loaded URL.
     */
    private ActivityController<FlyWebActivity> page;
    /**
     * Object the page registers under the JavaScript name huosdk; tests call huoPay on it
     * directly, as the page would.
     */
    private WebJsBridge bridge;

    @After
    public void leaveTheCashierUnpaid() {
        // Resets the static cashier so that a paid result set by one test cannot carry into the
        // next.
        PayTask.cashier = PayTask.LEAVES_UNPAID;
    }

    private void openPayPage() {
        initSdk();
        registerOnScreens("secret123");
        // Drops the register and login events so the tests see only pay callbacks.
        events.clear();
        HashMap<String, String> order = SessionTest.role();
        // nanoTime makes each order id new on the server, which lives for the whole test class.
        order.put("cp_order_id", "cp-" + System.nanoTime());
        order.put("currency_name", "元宝");
        order.put("exchange_rate", "10");
        order.put("product_id", "p60");
        order.put("product_name", "60元宝");
        order.put("product_desc", "60元宝");
        order.put("product_count", "1");
        // The price of 6 is what alipayPaidReportsTheOrder expects back as the amount 6.0.
        order.put("product_price", "6");
        order.put("ext", "");
        EvsaVo.getInstance(game).pay(order, payCallback());
        page = open(FlyWebActivity.class);
        WebView webView = page.get().findViewById(id("fly_webView"));
        // The page must be the server's sdkpay endpoint; choose appends paytype to this same URL,
        // which already has a query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/api/v7/pay/sdkpay?"));
        bridge = (WebJsBridge) shadowOf(webView).getJavascriptInterface("huosdk");
    }

    /** Chooses the way to pay on the page; the page's script hands the order to the bridge. */
    private void choose(String paytype) throws Exception {
        WebView webView = page.get().findViewById(id("fly_webView"));
        String html = fetch(shadowOf(webView).getLastLoadedUrl() + "&paytype=" + paytype);
        // Captures the quoted argument of the first huosdk.huoPay(...) call in the HTML; the
        // argument ends at the first double quote.
        Matcher script = Pattern.compile("huosdk\\.huoPay\\(\"([^\"]+)\"\\)").matcher(html);
        assertTrue(html, script.find());
        bridge.huoPay(script.group(1));
        // Runs the main-thread work that huoPay posted, so toasts and started activities are
        // visible to the assertions that follow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Makes the package known to Robolectric's package manager, so the SDK's installed-app check
     * finds it.
     */
    private static void installApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void alipayLeftUnpaidCancels() throws Exception {
        openPayPage();
        choose("alipay");
        waitClosed(page);
        // With the default cashier the Alipay step comes back unpaid, and the only callback is
        // onCancel.
        assertEquals(Arrays.asList("pay cancel"), events);
    }

    @Test
    public void alipayPaidReportsTheOrder() throws Exception {
        // Wraps the order info with resultStatus 9000, the status the SDK treats as paid here.
        PayTask.cashier = orderInfo -> "resultStatus={9000};memo={};result={" + orderInfo + "}";
        openPayPage();
        choose("alipay");
        waitClosed(page);
        assertEquals(1, events.size());
        // The order id is EV plus digits, and the double amount prints as 6.0.
        assertTrue(events.get(0), events.get(0).matches("pay EV\\d+ 6\\.0"));
    }

    @Test
    public void nowpayNeedsWeChatAndIsLeftUnpaid() throws Exception {
        openPayPage();
        choose("nowpay");
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Without the app installed, only a toast shows and the page stays open.
        assertFalse(page.get().isFinishing());

        installApp("com.tencent.mm");
        choose("nowpay");
        waitClosed(page);
        assertEquals(Arrays.asList("pay cancel"), events);
    }

    @Test
    public void heepayHandsOffToWeChatThenQueriesTheOrder() throws Exception {
        openPayPage();
        choose("heepay");
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mm");
        choose("heepay");
        // The second choice starts the H5 pay screen, which loads a cashier page from the server.
        ActivityController<FlyH5PayActivity> h5 = open(FlyH5PayActivity.class);
        WebView webView = h5.get().findViewById(id("fly_webView"));
        String cashier = shadowOf(webView).getLastLoadedUrl();
        // The cashier page redirects through a script location.href; the captured link is the
        // hand-off target.
        Matcher handOff = Pattern.compile("location\\.href=\"([^\"]+)\"").matcher(fetch(cashier));
        assertTrue(handOff.find());
        // A failed image, which is not the main frame, must not make the client replace the page
        // with error content.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, imageRequest(), null);
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        // WeChat takes the link, so the page does not try to load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, handOff.group(1)));
        Intent weChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(weChat.getDataString().startsWith("weixin://wap/pay?"));

        // Counted before the return, so the check below sees exactly one new query.
        int queries = server.requestCount("pay/queryorder");
        // Acts out the return from the other app: the restart and resume make the screen query the
        // order and then finish.
        h5.pause().stop().restart().start().resume();
        waitClosed(h5);
        assertEquals(queries + 1, server.requestCount("pay/queryorder"));
        // The pay page closes after the H5 screen, and the unpaid order ends in onCancel.
        waitClosed(page);
        assertEquals(Arrays.asList("pay cancel"), events);
    }

    @Test
    public void orderThatFailsTheSignatureStartsNoPlugin() throws Exception {
        openPayPage();
        // A well-formed order, but the envelope below carries the signature of a different body,
        // so verification must fail.
        JSONObject order = new JSONObject().put("order_id", "EV1").put("paytype", "alipay")
                .put("real_amount", 6.0).put("token", "out_trade_no=EV1").put("status", 1);
        // Uses the same authKey the pay page was opened with, so only the signature is wrong.
        String authKey = page.getIntent().getStringExtra("authKey");
        bridge.huoPay(server.envelope(order.toString(), server.sign("{\"order_id\":\"EV2\"}"), authKey));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("验签失败", ShadowToast.getTextOfLatestToast());
        assertFalse(page.get().isFinishing());
        // The page stays open and no callback fires.
        assertTrue(events.isEmpty());
    }

    @Test
    public void payNeedsALogin() {
        initSdk();
        // No login has happened, so pay stops with a toast before any screen starts.
        EvsaVo.getInstance(game).pay(new HashMap<>(), payCallback());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
