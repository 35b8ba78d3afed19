/*
 * Stops MibeFen's monitoring of a Google ad object by passing it to the MibeFen removal call for
 * its ad format. A null object does nothing and adUnitId is not used. Formats other than the four
 * listed fall through without any call.
 */
package com.mibefen.unity.mediation.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class AHGooglePlugin {

    public void unwatch(@NonNull AdFormat adFormat, @NonNull String adUnitId,@Nullable Object object) {
        if (object != null) {
            switch (adFormat) {
                case BANNER:
                    MibeFen.removeBannerView(object);
                    break;
                case INTERSTITIAL:
                    MibeFen.removeInterstitial(object);
                    break;
                case REWARDED:
                    MibeFen.removeRewardedAd(object);
                    break;
                case REWARDED_INTERSTITIAL:
                    MibeFen.removeRewardedInterstitialAd(object);
                    break;
            }
        }
    }
}
