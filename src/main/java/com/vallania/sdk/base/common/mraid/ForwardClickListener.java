/*
 * Click handler that moves the dialog's web view one page forward in its history.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {
    public final MraidDialog mraidDialog;

    public ForwardClickListener(MraidDialog mraidDialog) {
        this.mraidDialog = mraidDialog;
    }

    @Override
    public final void onClick(View v) {
        this.mraidDialog.webView.goForward();
    }
}
