/*
 * Sets up the bridge, then calls mraid.setCurrentAppOrientation in the bridge's web view with the
 * ad view's current orientation and lock flag. For example, orientation portrait and unlocked
 * produce mraid.setCurrentAppOrientation({orientation:'portrait',locked:false});
 */
package com.vallania.sdk.base.common.mraid;

public final class SetOrientationRunnable implements Runnable {
    public final MraidCommands mraidCommands;
    public final MraidBridge bridge;

    public SetOrientationRunnable(MraidCommands mraidCommands, MraidBridge bridge) {
        this.mraidCommands = mraidCommands;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        MraidAdView.setupBridge(this.mraidCommands.mraidView, this.bridge);

        String orientation = MraidAdView.getOrientation(this.mraidCommands.mraidView);
        boolean locked = MraidAdView.isOrientationLocked(this.mraidCommands.mraidView);
        String script = "mraid.setCurrentAppOrientation({orientation:'" + orientation + "',locked:" + locked + "});";
        this.bridge.webView.injectJavaScript(script);
    }
}
