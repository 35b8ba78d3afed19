/*
 * Click handler that reloads the current page in the dialog's web view.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    public final MraidDialog mraidDialog;

    public ReloadClickListener(MraidDialog mraidDialog) {
        this.mraidDialog = mraidDialog;
    }

    @Override
    public final void onClick(View v) {
        this.mraidDialog.webView.reload();
    }
}
