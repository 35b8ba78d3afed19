/*
 * Wraps one refreshState call on the ad view so that it can be posted as a task.
 */
package com.vallania.sdk.base.common.mraid;

public final class DestroyRunnable implements Runnable {
    public final MraidCommands mraidCommands;

    public DestroyRunnable(MraidCommands mraidCommands) {
        this.mraidCommands = mraidCommands;
    }

    @Override
    public void run() {
        this.mraidCommands.mraidView.refreshState();
    }
}
