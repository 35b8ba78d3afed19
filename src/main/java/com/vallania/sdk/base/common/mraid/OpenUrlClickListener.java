/*
 * On click, posts an OpenUrlEvent with the dialog web view's current URL to the ad view, then
 * dismisses the dialog.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final MraidDialog mraidDialog;

    public OpenUrlClickListener(MraidDialog mraidDialog) {
        this.mraidDialog = mraidDialog;
    }

    @Override
    public final void onClick(View v) {
        MraidDialog dialog = this.mraidDialog;
        MraidController controller = dialog.controller;

        // The URL is read before dismiss, while the web view still shows the page.
        String url = dialog.webView.getUrl();
        MraidAdView mraidView = controller.mraidView;

        mraidView.postTask(new OpenUrlEvent(mraidView, true, url));
        dialog.dismiss();
    }
}
