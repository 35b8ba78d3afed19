/*
 * A Runnable that re-checks one ad format's settings through AdTypeSettings.checkUpdate, so the
 * check can run on another thread.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.AdFormat;

public final class AdTypeSettingsCheckTask implements Runnable {
    public final AdTypeSettings settings;
    public final AdFormat format;

    public AdTypeSettingsCheckTask(AdTypeSettings settings, AdFormat format) {
        this.settings = settings;
        this.format = format;
    }

    @Override
    public void run() {
        settings.checkUpdate(format);
    }
}
