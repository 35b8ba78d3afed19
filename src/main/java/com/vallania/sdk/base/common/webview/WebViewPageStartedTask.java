/*
 * Logs a page start and clears the finished flag on the banner's state, the same flag
 * WebViewPageFinishedTask sets to true, so the state reads unfinished until the next finish.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.AdRef;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;

public final class WebViewPageStartedTask implements Runnable {
    public final BannerWebViewHost owner;

    public WebViewPageStartedTask(BannerWebViewHost owner, WebView view) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AdRef adRef = owner.adRef;
        DeveloperLog.LogD("AdView", "webViewPageStarted");
        adRef.owner.state.setFinished(false);
    }
}
