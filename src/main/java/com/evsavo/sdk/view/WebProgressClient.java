/*
 * Mirrors page loading in the web screen's header. The progress bar is shown and updated on each
 * change and hidden at completion. The title text takes the page title whenever one is given.
 */
package com.evsavo.sdk.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evsavo.sdk.utils.Util;

class WebProgressClient extends WebChromeClient {

    final FlyWebActivity activity;

    WebProgressClient(FlyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(newProgress);
        // The bar is made visible on every call before this check, so a new load after completion
        // shows it again. Reaching 100 hides it.
        if (newProgress >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!Util.isNull(title)) {
            activity.titleText.setText(title);
        }
    }

}
