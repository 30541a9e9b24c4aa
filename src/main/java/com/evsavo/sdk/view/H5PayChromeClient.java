/*
 * Progress client for FlyH5PayActivity's WebView. It keeps the activity reference and leaves all
 * progress handling to WebChromeClient.
 */
package com.evsavo.sdk.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class H5PayChromeClient extends WebChromeClient {

    final FlyH5PayActivity activity;

    H5PayChromeClient(FlyH5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // 只是调用了父类的实现
        super.onProgressChanged(webView, newProgress);
    }

}
