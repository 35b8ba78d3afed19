/*
 * Handles web view load errors. It logs the error and skips errors for http-prefixed URLs that
 * ArrayUtils.contains does not find in the configured web view hosts. It forwards the rest to the
 * ad listener. Only the first critical error starts a settings update and may report error 40000.
 */
package com.vallania.sdk.base.common.mraid;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.ArrayUtils;
import com.vallania.sdk.flow.model.ComponentError;

public final class MraidErrorListener implements WebViewListener {

    public final MraidAdView mraidView;

    public MraidErrorListener(MraidAdView mraidView) {
        this.mraidView = mraidView;
    }

    @Override
    public final void onError(boolean isCritical, String errorDescription, String currentUrl, int what) {
        String msg = "Error loading rich media ad content.  Error code:" + what + " Description:" + errorDescription;

        // Logs only when the log level's ordinal is 1 or higher.
        if (1 <= this.mraidView.logLevel.ordinal()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("CTAdVieweventLevel: Error, msg: ", msg));
        }

        if ((currentUrl.startsWith("http")) && (!ArrayUtils.contains(currentUrl, SettingsHolder.instance.getWebViewHosts()))) {
            return;
        }

        // The listener gets every error that passes the URL filter, critical or not, before the
        // one-time gate below.
        if (null != this.mraidView.adListener) {
            this.mraidView.adListener.onAdStatus(isCritical, errorDescription, currentUrl, what);
        }

        // Only the first critical error that gets here passes this gate. Non-critical errors
        // leave it open.
        if (isCritical && this.mraidView.errorReported.compareAndSet(false, true)) {
            if (isCritical) {
                // Queues a settings refresh under the name "AppSetting_checkUpdate". The error is
                // reported to the ad view only when the config's webViewErrorSwitch equals 1.
                ExecutorManager.execute(new SettingUpdateTask(SettingsHolder.instance, false, "webViewError"), "AppSetting_checkUpdate");
                if (SettingsHolder.instance.settings.getConfig().webViewErrorSwitch == 1) {
                    this.mraidView.reportError(new ComponentError(40000, msg));
                }
            }
        }
    }
}
