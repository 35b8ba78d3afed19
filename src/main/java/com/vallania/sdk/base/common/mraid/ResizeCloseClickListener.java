/*
 * Sends a click on the resize close view to MraidCommands.close, using the bridge of the resize
 * that created it. The identity check ignores clicks from a close view that is no longer the
 * current one.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

public final class ResizeCloseClickListener implements View.OnClickListener {
    public final ResizeRunnable resizeRunnable;

    public ResizeCloseClickListener(ResizeRunnable resizeRunnable) {
        this.resizeRunnable = resizeRunnable;
    }

    @Override
    public void onClick(View v) {
        if (v == this.resizeRunnable.commands.mraidView.resizeCloseView) {
            this.resizeRunnable.commands.mraidView.commands.close(this.resizeRunnable.bridge);
        }
    }
}
