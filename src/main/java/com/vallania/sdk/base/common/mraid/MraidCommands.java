/*
 * Handles MRAID close and resize requests arriving through a bridge. A request is ignored unless
 * it comes from the ad view's main bridge or its current two-part bridge. Both commands check
 * state and compute values on the calling thread. They then hand the actual view changes to the ad
 * view as posted runnables: ExpandedCloseRunnable, CollapseRunnable or ResizeRunnable. Resize
 * validation is done in dp, and values are converted to px only after every check passes.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.utils.Utils;
import com.vallania.sdk.base.common.util.StatusBarHelper;
import com.vallania.sdk.base.common.campaign.CampaignMapper;

public final class MraidCommands {
    public final MraidAdView mraidView;

    public MraidCommands(MraidAdView mraidView) {
        this.mraidView = mraidView;
    }

    /**
     * Interstitials are simply reset. Otherwise the bridge state is passed through
     * CampaignMapper.mapType. Mapped 2 dismisses the expand container and posts
     * ExpandedCloseRunnable, mapped 3 posts CollapseRunnable, and every other value does nothing.
     */
    public final void close(MraidBridge bridge) {
        // Drops requests from an unknown bridge, for example a two-part bridge that
        // ExpandedCloseRunnable has already cleared.
        if ((bridge != this.mraidView.mainBridge) && (bridge != this.mraidView.twoPartBridge)) {
            return;
        }
        if (this.mraidView.isInterstitial()) {
            this.mraidView.reset();
            return;
        }
        switch (CampaignMapper.mapType(bridge.getState())) {
            default:
                break;
            case 2:
                // The dismiss happens right away, but moving the views back happens later in the
                // posted task. With no expand container, nothing is done.
                if (this.mraidView.expandContainer != null) {
                    this.mraidView.expandContainer.dismiss();
                    this.mraidView.postTask(new ExpandedCloseRunnable(this));
                }
                break;
            case 3:
                this.mraidView.postTask(new CollapseRunnable(this, bridge));
        }
    }

    /**
     * Validates the bridge's resizeProperties against the activity's decor view. Each failure
     * reports a "resize" error through the bridge and stops. On success, a ResizeRunnable is
     * posted with pixel values.
     */
    public final void resize(MraidBridge bridge) {
        if ((bridge != this.mraidView.mainBridge) && (bridge != this.mraidView.twoPartBridge)) {
            return;
        }
        if (this.mraidView.isInterstitial()) {
            bridge.error("Can not resize with placementType interstitial.", "resize");
            return;
        }
        // Mapped states 0, 2 and 4 are all rejected with the same message. Any other mapped value
        // continues.
        switch (CampaignMapper.mapType(bridge.getState())) {
            case 0:
            case 2:
            case 4:
                bridge.error("Can not resize loading, hidden or expanded.", "resize");
                return;
            default:
                break;
        }
        // The activity supplies the decor view, which sets the maximum bounds and later receives
        // the resize container.
        Activity activity = MraidAdView.getActivity(this.mraidView);
        if (activity == null) {
            bridge.error("Can not resize loading, current activity is nul.", "resize");
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        // Bounds in dp: the full decor width, and the decor height minus the status bar height
        // from StatusBarHelper.
        int maxWidth = Utils.pxToDp(decorView.getWidth());
        int maxHeight = Utils.pxToDp(decorView.getHeight() - StatusBarHelper.getStatusBarHeight(activity));

        int[] location = new int[2];
        // Raw state 4 is the state ResizeRunnable sets. At that point the content sits in the
        // resize container, so its position is read from the content instead of from the ad view.
        if (bridge.getState() == 4) {
            this.mraidView.adContent.getLocationOnScreen(location);
        } else {
            this.mraidView.getLocationOnScreen(location);
        }
        int currentX = Utils.pxToDp(location[0]);
        int currentY = Utils.pxToDp(location[1]);

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "BridgegetResizeProperties: " + bridge.resizeProperties);

        ResizeProperties properties = bridge.resizeProperties;

        boolean allowOffscreen = properties.allowOffscreen;
        // The requested offsets are relative to the current on-screen position, so the box moves
        // from where the ad is now.
        int x = currentX + properties.offsetX;
        int y = currentY + properties.offsetY;

        int width = properties.width;
        int height = properties.height;
        int customClosePosition = properties.customClosePosition;

        // A size is refused only when both width and height reach the maximum. If only one
        // dimension is too large it passes here, and it is clamped below when off-screen placement
        // is not allowed.
        if ((width >= maxWidth) && (height >= maxHeight)) {
            bridge.error("Size must be smaller than the max size.", "resize");
            return;
        }
        // 32 dp is the size of the close area placed below, so a smaller box could not hold it.
        if ((width < 32) || (height < 32)) {
            bridge.error("Size must be at least the minimum close area size.", "resize");
            return;
        }

        // This second status bar height, in dp, is used only for the top limit. It stays 25 when
        // there is no root view. It falls back to 25 when the lookup throws or returns 0 or less.
        int statusBarHeight = 25;
        if (this.mraidView.getRootView() != null) {
            try {
                Resources res = Resources.getSystem();
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                statusBarHeight = Utils.pxToDp(res.getDimensionPixelSize(resourceId));
            } catch (Exception e) {
                statusBarHeight = 0;
            }
            if (statusBarHeight <= 0) {
                statusBarHeight = 25;
            }
        }

        // Clamping example with maxWidth 360: width 300 at x 100 gives x + width = 400, which is
        // more than 360, so x becomes 100 - 40 = 60. A y below statusBarHeight is raised to
        // statusBarHeight.
        if (!allowOffscreen) {
            width = width > maxWidth ? maxWidth : width;
            height = height > maxHeight ? maxHeight : height;
            x = x < 0 ? 0 : x + width > maxWidth ? (int) (x - (x + width - maxWidth)) : x;
            y = y < statusBarHeight ? statusBarHeight : y + height > maxHeight ? (int) (y - (y + height - maxHeight)) : y;
        }
        int closeStartX = 0;
        int closeStartY = 0;
        // Offsets of the 32 dp close area inside the box, by mapped position. For example, with
        // width 300 and height 250, mapped 3 gives (134, 109), mapped 6 gives (268, 218), mapped 0
        // gives (0, 0), and unlisted values give (268, 0).
        switch (CampaignMapper.mapType(customClosePosition)) {
            default:
                closeStartX = width - 32;
                break;
            case 1:
                closeStartX = width / 2 - 16;
                break;
            case 6:
                closeStartX = width - 32;
                closeStartY = height - 32;
                break;
            case 3:
                closeStartX = width / 2 - 16;
                closeStartY = height / 2 - 16;
                break;
            case 4:
                closeStartY = height - 32;
                break;
            case 5:
                closeStartY = height - 32;
                closeStartX = width / 2 - 16;
                break;
            case 0:
                break;
            case 2:
                closeStartX = width - 32;
        }
        closeStartX += x;
        closeStartY += y;
        // Applies even when allowOffscreen is set: the close area has to fit within x 0 to
        // maxWidth and y statusBarHeight to maxHeight.
        if ((closeStartX < 0) || (closeStartY < statusBarHeight) || (closeStartX + 32 > maxWidth) || (closeStartY + 32 > maxHeight)) {
            bridge.error("Resize close control must remain on screen.", "resize");
            return;
        }
        // Converted only after every check, so ResizeRunnable receives pixel sizes and margins.
        x = Utils.dpToPx(x);
        y = Utils.dpToPx(y);
        width = Utils.dpToPx(width);
        height = Utils.dpToPx(height);
        closeStartX = Utils.dpToPx(closeStartX);
        closeStartY = Utils.dpToPx(closeStartY);
        this.mraidView.postTask(new ResizeRunnable(this, width, height, x, y, closeStartX, closeStartY, bridge, decorView));
    }
}
