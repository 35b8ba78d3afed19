package com.vallania.sdk.base.common.webview;

import android.view.View;

/**
 * Shows the ad's web view once its page is loading.
 */
public final class LoadPageTask implements Runnable {
    public final AdWebView webView;

    public LoadPageTask(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // A null web view is skipped; otherwise it is shown first, then resumed.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            webView.onResume();
        }
    }
}
