/*
 * Supplies a dismiss callback tied to a dialog. Its body is empty, so dismissing the dialog starts
 * no further cleanup.
 */
package com.vallania.sdk.base.common.mraid;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MraidDialog mraidDialog;

    public DialogDismissListener(MraidDialog mraidDialog) {
        this.mraidDialog = mraidDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Nothing to do when the dialog is dismissed.
    }
}
