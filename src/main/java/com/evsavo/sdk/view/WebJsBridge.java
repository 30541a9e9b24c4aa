/*
 * Exposes methods to page scripts in the web screen through @JavascriptInterface. Scripts can log
 * the user out, copy text, pass pay data to the activity, call the contact and dial helpers, or
 * open a URL in another app. Each method acts on the FlyWebActivity passed at construction.
 */
package com.evsavo.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

public class WebJsBridge {

    final FlyWebActivity activity;

    public WebJsBridge(FlyWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void callPay(String data) {

    }

    @JavascriptInterface
    public void changeAccount() {
        // needExitCallback is set and the logged-in flag and shared storage are cleared before
        // finish. Code that runs as the activity exits therefore sees the logged-out state.
        activity.needExitCallback = true;
        SdkConstants.isLoggedIn = false;
        Util.clear_shared();
        activity.finish();
    }

    @JavascriptInterface
    public void copyString(String text) {
        // This uses the older android.text.ClipboardManager, whose setText stores plain text.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }

    @JavascriptInterface
    public void huoPay(String payData) {
        activity.handlePayResult(payData);
    }

    @JavascriptInterface
    public void joinQqgroup(String key) {
        DeviceUtil.openQQQrCode(activity, key);
    }

    @JavascriptInterface
    public void openPhone(String phone) {
        DeviceUtil.callPhone(activity, phone);
    }

    @JavascriptInterface
    public void openQq(String qq) {
        DeviceUtil.openQQChat(activity, qq);
    }

    @JavascriptInterface
    public void outWeb(String url) {
        // A URL that Util.isNull rejects is ignored. If no installed app handles the view intent,
        // startActivity throws and a toast asks the user to install a browser.
        if (!Util.isNull(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                Util.showToast(activity, "请安装浏览器");
                e.printStackTrace();
            }
        }
    }

}
