/*
 * A Runnable that calls the manager's checkUpdate for one ad unit and format; checkUpdate takes
 * the format first and the unit id second.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.AdFormat;

public final class AdUnitSettingsCheckTask implements Runnable {
    public final AdUnitSettingManager manager;
    public final String adUnitId;
    public final AdFormat format;

    public AdUnitSettingsCheckTask(AdUnitSettingManager manager, String adUnitId, AdFormat format) {
        this.manager = manager;
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public void run() {
        manager.checkUpdate(format, adUnitId);
    }
}
