/*
 * Runnable that lets the executor call AppSettingManager.updateSettings with a source tag and a
 * force flag, logging any exception instead of letting it escape.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * 更新 App 级别的基本配置
 */
public final class SettingUpdateTask implements Runnable {
    public final AppSettingManager manager;
    /**
     * True bypasses the fetch interval check in updateSettings.
     */
    public final boolean forceUpdate;
    /**
     * Passed as the log tag for the update.
     */
    public final String source;

    public SettingUpdateTask(final AppSettingManager appSettingManager,
                      final boolean force, final String source) {
        this.manager = appSettingManager;
        this.forceUpdate = force;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            this.manager.updateSettings(this.source, this.forceUpdate);
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, BannerLogFormatter.format("AppSetting init failed, e", ex));
        }
    }
}
