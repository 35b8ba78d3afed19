/*
 * Expands the ad by moving its content view into a newly built ExpandContainer for the current
 * activity and showing it. Before that, the content is detached from its current parent and from
 * any resize container. The bridge is set up first. If no activity is found, an error is reported
 * and no container is created.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.flow.model.ComponentError;

public final class ExpandRunnable implements Runnable {
    public final MraidCommands mraidCommands;
    public final MraidBridge bridge;

    public ExpandRunnable(MraidCommands mraidCommands, MraidBridge bridge) {
        this.mraidCommands = mraidCommands;
        this.bridge = bridge;
    }

    @Override
    public void run() {

        // Runs before any view is moved, so the bridge setup happens even when the activity lookup
        // below fails.
        MraidAdView.setupBridge(this.mraidCommands.mraidView, this.bridge);

        ViewGroup contentParent = (ViewGroup) this.mraidCommands.mraidView.adContent.getParent();
        if (contentParent != null) {
            contentParent.removeView(this.mraidCommands.mraidView.adContent);
        }

        // Expanding from a resized state removes the resize container, so the content is not left
        // inside it and a later resize starts from scratch.
        if (this.mraidCommands.mraidView.resizeContainer != null) {
            ViewGroup resizeContainerParent = (ViewGroup) this.mraidCommands.mraidView.resizeContainer.getParent();
            if (resizeContainerParent != null) {
                resizeContainerParent.removeView(this.mraidCommands.mraidView.resizeContainer);
            }
            this.mraidCommands.mraidView.resizeContainer = null;
            this.mraidCommands.mraidView.resizeCloseView = null;
        }

        Activity activity = MraidAdView.getActivity(this.mraidCommands.mraidView);
        if (activity == null) {
            // Code 40003 marks the missing activity. The second call passes null, and what that
            // does is up to reportError.
            this.mraidCommands.mraidView.reportError(new ComponentError(40003, "mraidExpand current activity is null"));
            this.mraidCommands.mraidView.reportError((ComponentError) null);
            return;
        }

        this.mraidCommands.mraidView.expandContainer = new ExpandContainer(this.mraidCommands.mraidView, activity);
        ExpandContainer expandContainer = this.mraidCommands.mraidView.expandContainer;
        View adContent = this.mraidCommands.mraidView.adContent;
        // After the removals above, the content normally has no parent. It is then added to the
        // container with match-parent size. The check only avoids a redundant re-add.
        if (adContent.getParent() != expandContainer.container) {
            if (adContent.getParent() != null) {
                ((ViewGroup) adContent.getParent()).removeView(adContent);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            expandContainer.container.addView(adContent, params);
        }
        // Raises the close view above the content that was just added, so it stays on top and can
        // be tapped.
        expandContainer.closeView.bringToFront();
        this.mraidCommands.mraidView.expandContainer.show();
    }
}
