// Stand-in for Prebid Mobile SDK's AdInterstitialDialog (only the members this tree calls).
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;

public class AdInterstitialDialog extends AdBaseDialog {
    public AdInterstitialDialog(Context context) {
        super(context);
    }
}
