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
    public void callPay(String paramString) {

    }

    @JavascriptInterface
    public void changeAccount() {
        activity.needExitCallback = true;
        SdkConstants.isLoggedIn = false;
        Util.clear_shared();
        activity.finish();
    }

    @JavascriptInterface
    public void copyString(String paramString) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(paramString);
    }

    @JavascriptInterface
    public void huoPay(String paramString) {
        activity.handlePayResult(paramString);
    }

    @JavascriptInterface
    public void joinQqgroup(String paramString) {
        DeviceUtil.openQQQrCode(activity, paramString);
    }

    @JavascriptInterface
    public void openPhone(String paramString) {
        DeviceUtil.callPhone(activity, paramString);
    }

    @JavascriptInterface
    public void openQq(String paramString) {
        DeviceUtil.openQQChat(activity, paramString);
    }

    @JavascriptInterface
    public void outWeb(String paramString) {
        if (!Util.isNull(paramString)) {
            try {
                Intent localIntent = new Intent();
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setData(Uri.parse(paramString));
                activity.startActivity(localIntent);
            } catch (Exception localException) {
                Util.showToast(activity, "请安装浏览器");
                localException.printStackTrace();
            }
        }
    }

}
