/*
 * Handles a finished page for a banner: it passes the URL to the banner's listener, marks its
 * state finished, then reports load and render completion once each. The loadReported and
 * renderReported flags on BannerAd2 work as one-shot latches, so a reload or second finish sends
 * neither callback again. A destroyed banner still gets onPageFinished but neither completion
 * callback.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.AdRef;
import com.vallania.sdk.base.common.banner.BannerAd2;
import com.vallania.sdk.base.common.banner.TimeoutTask;
import com.vallania.sdk.base.common.executor.MainThreadExecutor;
import com.vallania.sdk.base.common.executor.SharedExecutorHolder;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;

public final class WebViewPageFinishedTask implements Runnable {
    public final BannerWebViewHost owner;
    public final String pageUrl;

    public WebViewPageFinishedTask(BannerWebViewHost owner, WebView view, String pageUrl) {
        this.owner = owner;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void run() {
        AdRef adRef = owner.adRef;
        DeveloperLog.LogD("AdView", "webViewPageFinished");
        Object listener = adRef.owner.listener;
        if (listener != null) {
            ((AdListener2) listener).onPageFinished(pageUrl);
        }
        adRef.owner.state.setFinished(true);
        BannerAd2 bannerAd = adRef.owner;
        // first finished page counts as loaded: cancel the load timeout
        if (!bannerAd.isDestroyed() && !bannerAd.loadReported) {
            // The flag is set before the callback, so a later finish cannot report load twice.
            bannerAd.loadReported = true;
            MainThreadExecutor executor = SharedExecutorHolder.INSTANCE;
            TimeoutTask timeoutTask = bannerAd.timeoutTask;
            if (timeoutTask != null) {
                // Removing the pending timeout from the shared main-thread handler keeps it from
                // running after load was reported.
                executor.handler.removeCallbacks(timeoutTask);
            }
            Object loadListener = bannerAd.listener;
            if (loadListener != null) {
                ((AdListener2) loadListener).onLoadFinished();
            }
        }
        bannerAd = adRef.owner;
        // Render has its own flag, checked apart from the load branch above.
        if (!bannerAd.isDestroyed() && !bannerAd.renderReported) {
            bannerAd.renderReported = true;
            Object renderListener = bannerAd.listener;
            if (renderListener != null) {
                ((AdListener2) renderListener).onRenderFinished();
            }
        }
    }
}
