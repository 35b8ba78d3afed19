package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiInterstitial;

/**
 * Wraps an InMobi rewarded ad, which InMobi serves as an InMobiInterstitial with the same
 * listener: the interstitial handler's events, with the ad reported as rewarded.
 */
public class InMobiRewardedAdapter extends InMobiInterstitialAdapter2 {

    public InMobiRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
    }

    @NonNull
    @Override
    public MediatorExtraData createAdInfo(InMobiInterstitial ad, String creativeId, Object adMetaInfo) {
        // Reported as REWARDED even though the ad is an InMobiInterstitial. The creative id is
        // kept as the bid data.
        MediatorExtraData adInfo = new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.REWARDED);
        adInfo.setBidData(creativeId);
        return adInfo;
    }
}
