/*
 * Performs a two-part expand. It loads a URL into a new MraidWebView with its own bridge and shows
 * that view in a new ExpandContainer, while the original content stays in the ad view. If the
 * bridge is in state 4, the resize is undone first in the same way as CollapseRunnable. The
 * two-part fields it sets on the ad view are the ones that ExpandedCloseRunnable and
 * MraidCommands' bridge check read later.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.flow.model.ComponentError;

public final class RenderTwoPartExpandRunnable implements Runnable {
    public final MraidCommands mraidCommands;
    public final MraidBridge bridge;
    public final String url;

    public RenderTwoPartExpandRunnable(MraidCommands mraidCommands, MraidBridge bridge, String url) {
        this.mraidCommands = mraidCommands;
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        // Collapsing first returns the content to the ad view and removes the resize container, so
        // nothing resized is left on screen beneath the expanded view.
        if (this.bridge.getState() == 4) {
            ViewGroup contentParent = (ViewGroup) this.mraidCommands.mraidView.adContent.getParent();
            if (contentParent != null) {
                contentParent.removeView(this.mraidCommands.mraidView.adContent);
            }

            if (this.mraidCommands.mraidView.resizeContainer != null) {
                ViewGroup resizeContainerParent = (ViewGroup) this.mraidCommands.mraidView.resizeContainer.getParent();
                if (resizeContainerParent != null) {
                    resizeContainerParent.removeView(this.mraidCommands.mraidView.resizeContainer);
                }
                this.mraidCommands.mraidView.resizeContainer = null;
                this.mraidCommands.mraidView.resizeCloseView = null;
            }

            MraidAdView adView = this.mraidCommands.mraidView;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.addView(this.mraidCommands.mraidView.adContent, params);

            this.mraidCommands.mraidView.setState(this.bridge, 2, true);
        }

        MraidAdView.setupBridge(this.mraidCommands.mraidView, this.bridge);

        MraidAdView adView = this.mraidCommands.mraidView;
        String expandUrl = this.url;
        Activity activity = MraidAdView.getActivity(adView);
        // The error is reported before any two-part field is set, so close still treats the ad as
        // one-part. Any collapse above has already happened.
        if (activity == null) {
            adView.reportError(new ComponentError(40003, "renderTwoPartExpand current activity is null"));
            return;
        }
        // Set before the web view exists, so a close arriving after this point takes the two-part
        // path in ExpandedCloseRunnable.
        adView.twoPartExpanded = true;

        adView.twoPartWebView = new MraidWebView(adView.getContext());
        adView.twoPartWebView.setHandler(adView.handler);

        adView.twoPartReady = false;

        // The new bridge shares the ad view's commands, and it is stored as twoPartBridge so its
        // close and resize requests pass MraidCommands' bridge check.
        adView.twoPartBridge = new MraidBridge(adView.twoPartWebView, adView.commands);
        adView.twoPartWebView.bridge = adView.twoPartBridge;
        // Exposes the bridge to the loaded page's scripts under the name "MASTMRAIDWebView".
        adView.twoPartWebView.addJavascriptInterface(adView.twoPartBridge, "MASTMRAIDWebView");

        // Loading starts before the container is built and shown, so the page can load while the
        // views are being attached.
        adView.twoPartWebView.loadUrl(expandUrl);

        adView.expandContainer = new ExpandContainer(adView, activity);

        View twoPartView = adView.twoPartWebView;
        // A newly created web view normally has no parent, so it is added with match-parent size.
        if (twoPartView.getParent() != adView.expandContainer.container) {
            if (twoPartView.getParent() != null) {
                ((ViewGroup) twoPartView.getParent()).removeView(twoPartView);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.expandContainer.container.addView(twoPartView, params);
        }
        adView.expandContainer.closeView.bringToFront();
        adView.expandContainer.show();
    }
}
