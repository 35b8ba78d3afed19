/*
 * The constructor builds a full-screen black Dialog around a FrameLayout with a square close label
 * at the top end, sized by Utils.dpToPx(32). show and dismiss only show or dismiss that dialog.
 * Tapping the label and cancelling the dialog, as with the back key, both call
 * MraidCommands.close, so closing always goes through the commands.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.base.common.mraid.utils.Utils;

/**
 * The full-screen window an expanded MRAID ad shows in, with the close area on top.
 */
public final class ExpandContainer {
    public final Dialog dialog;
    public final FrameLayout container;
    public final TextView closeView;

    public ExpandContainer(MraidAdView mraidView, Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        closeView = new TextView(activity);
        closeView.setText("X");
        closeView.setTextColor(Color.WHITE);
        closeView.setGravity(Gravity.CENTER);
        closeView.setBackgroundColor(0xFF424242);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Utils.dpToPx(32), Utils.dpToPx(32), Gravity.TOP | Gravity.END);
        container.addView(closeView, closeParams);
        // The bridge is chosen at click time: the second page's bridge while twoPartExpanded is
        // set, otherwise the main one.
        closeView.setOnClickListener(v -> mraidView.commands.close(mraidView.twoPartExpanded ? mraidView.twoPartBridge : mraidView.mainBridge));
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnCancelListener(d -> mraidView.commands.close(mraidView.twoPartExpanded ? mraidView.twoPartBridge : mraidView.mainBridge));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
