/*
 * A Runnable that calls AdTypeSettings.init, so every format's settings check can be handed to an
 * executor.
 */
package com.vallania.sdk.base.common.setting;

public final class AdTypeSettingInitTask implements Runnable {
    public final AdTypeSettings settings;

    public AdTypeSettingInitTask(AdTypeSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.init();
    }
}
