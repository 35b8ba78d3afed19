/*
 * Runnable that logs a WebView visibility change: run writes one debug line with the visible flag
 * under the AdView tag and does nothing else.
 */
package com.vallania.sdk.base.common.webview;

import com.vallania.sdk.base.common.logging.log.DeveloperLog;

public final class WebViewExposureTask implements Runnable {
    public final BannerWebViewHost owner;
    public final boolean visible;

    public WebViewExposureTask(BannerWebViewHost owner, AdWebView view, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public final void run() {
        DeveloperLog.LogD("AdView", "webViewExposureChange visible:" + visible);
    }
}
