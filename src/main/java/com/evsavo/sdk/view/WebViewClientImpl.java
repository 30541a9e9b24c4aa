/*
 * Keeps navigation inside the activity's web view and handles load problems. Links load in the
 * same view, a failed main page is blanked, and certificate errors cancel the load. Page start and
 * finish simply defer to the default behaviour.
 */
package com.evsavo.sdk.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient {

    final FlyWebActivity activity;

    WebViewClientImpl(FlyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a page that failed is blanked, not one whose image or script failed.
        if (request.isForMainFrame()) {
            // Loading an empty HTML string replaces whatever the WebView would show for the failed
            // page with a blank one.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Refuse pages with invalid certificates
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView that the host handled the URL. loadUrl then opens it in
        // this same view instead of handing it to another app.
        view.loadUrl(url);
        return true;
    }

}
