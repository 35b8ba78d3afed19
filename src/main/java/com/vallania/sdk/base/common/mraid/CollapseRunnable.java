/*
 * Undoes a resize by moving the ad content out of the resize container, back into the ad view so
 * it fills it, and then passing state 2 to setState through the given bridge.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.ViewGroup;

public final class CollapseRunnable implements Runnable {
    public final MraidCommands mraidCommands;
    public final MraidBridge bridge;

    public CollapseRunnable(MraidCommands mraidCommands, MraidBridge bridge) {
        this.mraidCommands = mraidCommands;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // If there is no resize container, there is no resize to undo, so views and state are left
        // as they are.
        if (this.mraidCommands.mraidView.resizeContainer == null) {
            return;
        }

        // The content has to be detached from the resize container first, because Android refuses
        // to add a view that already has a parent.
        ViewGroup contentParent = (ViewGroup) this.mraidCommands.mraidView.adContent.getParent();
        if (contentParent != null) {
            contentParent.removeView(this.mraidCommands.mraidView.adContent);
        }
        ViewGroup resizeContainerParent = (ViewGroup) this.mraidCommands.mraidView.resizeContainer.getParent();
        if (resizeContainerParent != null) {
            resizeContainerParent.removeView(this.mraidCommands.mraidView.resizeContainer);
        }
        // Clearing both references makes the next resize build a new container instead of updating
        // this detached one.
        this.mraidCommands.mraidView.resizeContainer = null;
        this.mraidCommands.mraidView.resizeCloseView = null;

        MraidAdView adView = this.mraidCommands.mraidView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.addView(this.mraidCommands.mraidView.adContent, params);

        this.mraidCommands.mraidView.setState(this.bridge, 2, true);
    }
}
