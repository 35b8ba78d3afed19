/*
 * Applies a resize that MraidCommands has already validated, with every value in px. The first
 * resize builds a RelativeLayout holding the ad content and a transparent 32 dp close view, and
 * adds it to the given container. Later resizes only update those two children's layout params.
 * Then state 4 is set on the bridge and the state is refreshed.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vallania.sdk.base.common.mraid.utils.Utils;

public final class ResizeRunnable implements Runnable {
    /**
     * Size of the content box in px. leftMargin and topMargin place it within the container, and
     * closeLeft and closeTop place the close view.
     */
    public final int width;
    public final int height;
    public final int leftMargin;
    public final int topMargin;
    public final int closeLeft;
    public final int closeTop;
    public final MraidBridge bridge;
    public final ViewGroup container;
    public final MraidCommands commands;

    public ResizeRunnable(MraidCommands mraidCommands, int width, int height, int leftMargin, int topMargin, int closeLeft, int closeTop, MraidBridge bridge, ViewGroup container) {
        this.commands = mraidCommands;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.closeLeft = closeLeft;
        this.closeTop = closeTop;
        this.bridge = bridge;
        this.container = container;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(this.width, this.height);
        contentParams.setMargins(this.leftMargin, this.topMargin, 0, 0);

        // The close view is a fixed 32 dp square, matching the minimum size and on-screen checks
        // in MraidCommands.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(Utils.dpToPx(32), Utils.dpToPx(32));
        closeParams.setMargins(this.closeLeft, this.closeTop, 0, 0);

        // A null container means the ad is not resized yet, so the container and close view are
        // built now.
        if (this.commands.mraidView.resizeContainer == null) {
            ViewGroup contentParent = (ViewGroup) this.commands.mraidView.adContent.getParent();
            if (contentParent != null) {
                contentParent.removeView(this.commands.mraidView.adContent);
            }

            this.commands.mraidView.resizeCloseView = new View(this.commands.mraidView.getContext());
            // Color 0 is fully transparent, so the close area cannot be seen but still receives
            // clicks.
            this.commands.mraidView.resizeCloseView.setBackgroundColor(0);
            this.commands.mraidView.resizeCloseView.setOnClickListener(new ResizeCloseClickListener(ResizeRunnable.this));

            this.commands.mraidView.resizeContainer = new RelativeLayout(this.commands.mraidView.getContext());
            this.commands.mraidView.resizeContainer.addView(this.commands.mraidView.adContent, contentParams);
            this.commands.mraidView.resizeContainer.addView(this.commands.mraidView.resizeCloseView, closeParams);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserted at index 0 and then brought to the front, so it ends up above the
            // container's other children.
            this.container.addView(this.commands.mraidView.resizeContainer, 0, params);

            this.container.bringChildToFront(this.commands.mraidView.resizeContainer);
        } else {
            // On a repeated resize the same views are kept and only their size and position
            // change.
            this.commands.mraidView.resizeContainer.updateViewLayout(this.commands.mraidView.adContent, contentParams);
            this.commands.mraidView.resizeContainer.updateViewLayout(this.commands.mraidView.resizeCloseView, closeParams);
        }

        // State 4 makes a later resize measure its starting position from the content view instead
        // of the ad view.
        this.commands.mraidView.setState(this.bridge, 4, true);
        this.commands.mraidView.refreshState();
    }
}
