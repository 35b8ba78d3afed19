package com.vallania.sdk.base.common.webview;

import android.webkit.JavascriptInterface;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.BannerAd2;

/**
 * The JavaScript interface "sdk" of an HTML banner's page: the page tells when it has rendered
 * and which URL a click opens.
 */
public final class JsBridge {
    public BannerAd2 callback;
    public AdWebView webView;

    @JavascriptInterface
    public void rendered() {
        // The field is read once into a local because clear() may null it between the checks.
        BannerAd2 ad = callback;
        if (ad != null && webView != null && ad.client != null) {
            // JavaScript interface calls arrive off the UI thread, so the work is posted to the
            // web view.
            webView.post(new WebViewPageFinishedTask(ad.client, webView, ad.pageUrl));
        }
    }

    @JavascriptInterface
    public void click(String url) {
        BannerAd2 ad = callback;
        if (ad != null && webView != null) {
            webView.post(() -> {
                // The listener is checked when the posted task runs, not when the page called.
                if (ad.listener != null) ((AdListener2) ad.listener).onAdClick(url);
            });
        }
    }

    public void clear() {
        if (webView != null) {
            webView.removeJavascriptInterface("sdk");
        }
        // After this, later calls from the page do nothing.
        callback = null;
        webView = null;
    }
}
