/*
 * Handles an SSL error for a banner's WebView. After the same http/host filter used by the other
 * error tasks, it passes the primary error, certificate text and URL to the listener. It then
 * claims the banner's errorReported flag to start a settings update tagged webViewSslError and,
 * with webViewSslErrorSwitch at 1, sends a ComponentError built from message.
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

public final class WebViewSslErrorTask implements Runnable {
    public final BannerWebViewHost owner;
    public final int primaryError;
    public final String certificate;
    public final String url;

    public WebViewSslErrorTask(BannerWebViewHost owner, WebView view, int primaryError, String certificate, String url) {
        this.owner = owner;
        this.primaryError = primaryError;
        this.certificate = certificate;
        this.url = url;
    }

    @Override
    public final void run() {
        AdRef adRef = owner.adRef;
        // The message is built before the filter but is used only if the ComponentError is sent.
        String message = "webViewReceivedHttpError primaryError:" + primaryError + " certificate:" + certificate;
        if (!url.startsWith("http")
                || ArrayUtils.contains(url, SettingsHolder.instance.getWebViewHosts())) {
            Object listener = adRef.owner.listener;
            if (listener != null) {
                ((AdListener2) listener).onReceivedSslError(primaryError, certificate, url);
            }
            // There is no main-frame test here: any accepted SSL error can claim the flag, which
            // then blocks load and HTTP error reports from the same banner.
            if (adRef.owner.errorReported.compareAndSet(false, true)) {
                AppSettingManager settings = SettingsHolder.instance;
                ExecutorManager.execute(new SettingUpdateTask(settings, false,
                        "webViewSslError"), "AppSetting_checkUpdate");
                if (settings.settings.getConfig().webViewSslErrorSwitch == 1) {
                    adRef.owner.notifyError(new ComponentError(40000, message));
                }
            }
        }
    }
}
