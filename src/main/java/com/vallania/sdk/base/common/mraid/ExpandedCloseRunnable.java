/*
 * Undoes an expand. In the one-part case the content moves back into the ad view. In the two-part
 * case the second web view is removed and its bridge and flag are cleared. Then the expand
 * container is dropped, state 2 is set on the main bridge, and the view is reset.
 */
package com.vallania.sdk.base.common.mraid;

public final class ExpandedCloseRunnable implements Runnable {
    public final MraidCommands mraidCommands;

    public ExpandedCloseRunnable(MraidCommands mraidCommands) {
        this.mraidCommands = mraidCommands;
    }

    @Override
    public void run() {
        // The content goes back with addView's default layout params, unlike CollapseRunnable,
        // which passes match-parent params.
        if (!this.mraidCommands.mraidView.twoPartExpanded) {
            this.mraidCommands.mraidView.expandContainer.container.removeView(this.mraidCommands.mraidView.adContent);
            this.mraidCommands.mraidView.addView(this.mraidCommands.mraidView.adContent);
        } else {
            this.mraidCommands.mraidView.expandContainer.container.removeView(this.mraidCommands.mraidView.twoPartWebView);

            // Nulling twoPartBridge means later close or resize calls from that bridge fail
            // MraidCommands' bridge check and are ignored.
            this.mraidCommands.mraidView.twoPartWebView = null;
            this.mraidCommands.mraidView.twoPartBridge = null;
            this.mraidCommands.mraidView.twoPartExpanded = false;
        }

        this.mraidCommands.mraidView.expandContainer = null;

        this.mraidCommands.mraidView.setState(this.mraidCommands.mraidView.mainBridge, 2, true);
        this.mraidCommands.mraidView.reset();
    }
}
