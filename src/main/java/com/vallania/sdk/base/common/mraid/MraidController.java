package com.vallania.sdk.base.common.mraid;

import android.app.Activity;

/**
 * Opens the pages an MRAID ad links to inside the app, in the SDK's browser dialog.
 */
public final class MraidController {
    public final MraidAdView mraidView;

    public MraidController(MraidAdView mraidView) {
        this.mraidView = mraidView;
    }

    /** False when no activity can host the browser. */
    public boolean openInApp(String url) {
        // With no activity no dialog can be shown, so nothing opens and the caller gets false.
        Activity activity = MraidAdView.getActivity(mraidView);
        if (activity == null) {
            return false;
        }
        new MraidDialog(activity, this, url).show();
        return true;
    }
}
