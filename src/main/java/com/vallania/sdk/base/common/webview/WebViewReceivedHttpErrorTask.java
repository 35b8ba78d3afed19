/*
 * Handles an HTTP error response for a banner's WebView with the same URL filter and one-shot
 * errorReported flag as the load-error task. Accepted errors go to the listener. The first
 * main-frame error starts an AppSetting_checkUpdate settings task tagged webViewHttpError and, if
 * the config switch is on, notifies the banner of a ComponentError. Unlike the load-error task,
 * nothing is logged.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.AdRef;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.ArrayUtils;
import com.vallania.sdk.flow.model.ComponentError;

public final class WebViewReceivedHttpErrorTask implements Runnable {
    public final BannerWebViewHost owner;
    public final boolean isMainFrame;
    public final int statusCode;
    public final String reasonPhrase;
    public final String failingUrl;

    public WebViewReceivedHttpErrorTask(BannerWebViewHost owner, WebView view, boolean isMainFrame, int statusCode, String reasonPhrase, String failingUrl) {
        this.owner = owner;
        this.isMainFrame = isMainFrame;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.failingUrl = failingUrl;
    }

    @Override
    public final void run() {
        AdRef adRef = owner.adRef;
        // A status from an http URL that fails the getWebViewHosts() check is dropped before the
        // listener call; a non-http URL always passes.
        if (!failingUrl.startsWith("http")
                || ArrayUtils.contains(failingUrl, SettingsHolder.instance.getWebViewHosts())) {
            Object listener = adRef.owner.listener;
            if (listener != null) {
                ((AdListener2) listener).onReceivedHttpError(isMainFrame, reasonPhrase, failingUrl, statusCode);
            }
            String message = "webViewReceivedHttpError :" + statusCode + " Description:" + reasonPhrase;
            // Only a main-frame HTTP error consumes the flag, so a sub-frame one blocks no later
            // report from this banner.
            if (isMainFrame && adRef.owner.errorReported.compareAndSet(false, true)) {
                AppSettingManager settings = SettingsHolder.instance;
                ExecutorManager.execute(new SettingUpdateTask(settings, false,
                        "webViewHttpError"), "AppSetting_checkUpdate");
                // webViewHttpErrorSwitch must equal 1 for the report. With any other value the
                // flag is still spent, so no later error task for this banner starts an update or
                // a report.
                if (settings.settings.getConfig().webViewHttpErrorSwitch == 1) {
                    adRef.owner.notifyError(new ComponentError(40000, message));
                }
            }
        }
    }
}
