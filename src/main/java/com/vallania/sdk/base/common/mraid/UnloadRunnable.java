/*
 * Posted task that reports a ComponentError with code 40004 and the message "ad call unload"
 * through the ad view.
 */
package com.vallania.sdk.base.common.mraid;

import com.vallania.sdk.flow.model.ComponentError;

public final class UnloadRunnable implements Runnable {
    public final MraidCommands mraidCommands;

    public UnloadRunnable(MraidCommands mraidCommands) {
        this.mraidCommands = mraidCommands;
    }

    @Override
    public void run() {
        this.mraidCommands.mraidView.reportError(new ComponentError(40004, "ad call unload"));
    }
}
