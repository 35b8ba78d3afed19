/*
 * Handles a WebView load error for a banner: it logs the code and description, then passes the
 * error to the banner's listener when the failing URL passes the host filter. The errorReported
 * flag on the banner is shared with the HTTP and SSL error tasks. Whichever task first wins
 * compareAndSet is the only one that starts a settings update and may send a ComponentError.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.AdRef;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.ArrayUtils;
import com.vallania.sdk.flow.model.ComponentError;

public final class WebViewReceivedErrorTask implements Runnable {
    public final BannerWebViewHost owner;
    public final boolean isMainFrame;
    public final int errorCode;
    public final String description;
    public final String failingUrl;

    public WebViewReceivedErrorTask(BannerWebViewHost owner, WebView view, boolean isMainFrame, int errorCode, String description, String failingUrl) {
        this.owner = owner;
        this.isMainFrame = isMainFrame;
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    @Override
    public final void run() {
        AdRef adRef = owner.adRef;
        String message = "webViewReceivedError :" + errorCode + " Description:" + description;
        DeveloperLog.LogE(message);
        // A URL not starting with http always passes. An http or https URL passes only if
        // ArrayUtils.contains(failingUrl, getWebViewHosts()) is true; otherwise nothing at all
        // happens, not even the listener call.
        if (!failingUrl.startsWith("http")
                || ArrayUtils.contains(failingUrl, SettingsHolder.instance.getWebViewHosts())) {
            Object listener = adRef.owner.listener;
            if (listener != null) {
                ((AdListener2) listener).onReceivedError(isMainFrame, description, failingUrl, errorCode);
            }
            // only the first main-frame error triggers a settings refresh and an error report
            if (isMainFrame && adRef.owner.errorReported.compareAndSet(false, true)) {
                AppSettingManager settings = SettingsHolder.instance;
                ExecutorManager.execute(new SettingUpdateTask(settings, false,
                        "webViewError"), "AppSetting_checkUpdate");
                // The ComponentError goes out only when webViewErrorSwitch equals 1. Any other
                // value still uses up the flag but reports nothing.
                if (settings.settings.getConfig().webViewErrorSwitch == 1) {
                    adRef.owner.notifyError(new ComponentError(40000, message));
                }
            }
        }
    }
}
