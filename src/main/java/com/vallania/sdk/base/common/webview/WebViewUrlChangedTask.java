/*
 * Passes a changed URL to the banner's AdListener2 if a listener is set. Any Exception thrown
 * while walking owner.adRef.owner or from the callback is caught and dropped, so none leaves run.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.AdListener2;

public final class WebViewUrlChangedTask implements Runnable {
    public final BannerWebViewHost owner;
    public final String url;

    public WebViewUrlChangedTask(BannerWebViewHost owner, WebView view, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            Object listener = owner.adRef.owner.listener;
            if (listener != null) {
                ((AdListener2) listener).onUrlChanged(url);
            }
        } catch (Exception e){

        }
    }
}
