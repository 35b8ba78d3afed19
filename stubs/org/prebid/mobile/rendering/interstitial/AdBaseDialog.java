// Stand-in for Prebid Mobile SDK's AdBaseDialog (only the members this tree calls).
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

public class AdBaseDialog extends Dialog {
    public AdBaseDialog(Context context) {
        super(context);
    }

    private void handleCloseClick() {
        dismiss();
    }
}
