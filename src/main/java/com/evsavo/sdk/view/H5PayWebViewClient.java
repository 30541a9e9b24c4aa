/*
 * Steers FlyH5PayActivity's WebView during an H5 payment. WeChat and Alipay scheme links are
 * handed to the wallet app by an ACTION_VIEW intent and mark the activity as waiting with the
 * matching payType. A link containing Error.aspx ends the page as failed, and other links load
 * normally. SSL errors cancel the load, and a failed main page is replaced by a blank one.
 */
package com.evsavo.sdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.Util;

class H5PayWebViewClient extends WebViewClient {

    final FlyH5PayActivity activity;

    H5PayWebViewClient(FlyH5PayActivity activity) {
        this.activity = activity;
    }

    // 根据url链接来做处理，微信、支付宝链接交给外部应用打开
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean flag = false;
        // Matching is by exact prefix, so a scheme link with any other path falls through to the
        // later branches.
        if (url.startsWith("weixin://wap/pay?")) {
            // The wallet app takes the link, so the WebView does not load it.
            flag = true;
            Util.closeProgressDialog();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                // waitingForResult and payType are set only after startActivity returns. If no app
                // can open the link, the catch marks the payment failed, shows a toast and closes
                // the page.
                activity.waitingForResult = true;
                activity.payType = "weixin";
            } catch (Exception e) {
                e.printStackTrace();
                activity.resultCode = ResultCodes.CODE_PAY_FAILED;
                activity.resultMsg = "请先安装微信";
                Util.showToast(activity, activity.resultMsg);
                activity.finish();
            }
        } else if (url.startsWith("alipays://platformapi/startApp?")) {
            flag = true;
            // 设置进度条消失，弹出支付框支付宝
            Util.closeProgressDialog();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                activity.waitingForResult = true;
                activity.payType = "alipay";
            } catch (Exception e) {
                e.printStackTrace();
                activity.resultCode = ResultCodes.CODE_PAY_FAILED;
                activity.resultMsg = "请先安装支付宝";
                Util.showToast(activity, activity.resultMsg);
                activity.finish();
            }

        } else if (url.contains("Error.aspx")) {
            // 支付失败，结束进度条并关闭页面
            Util.closeProgressDialog();
            activity.resultCode = ResultCodes.CODE_PAY_FAILED;
            activity.resultMsg = "支付失败";
            activity.finish();
        } else {
            // Other URLs get the default decision, which lets the WebView load them itself.
            flag = super.shouldOverrideUrlLoading(webView, url);
        }
        return flag;
    }

    // 加载http ssl证书错误时回调
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书错误时取消加载
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // onPageStarted中也可以获取当前加载的url
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a page that failed is blanked, not one whose image or script failed.
        if (request.isForMainFrame()) {
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 只是调用了父类的实现
        super.onPageFinished(view, url);
    }
}
