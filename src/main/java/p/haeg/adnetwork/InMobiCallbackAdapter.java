package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * InMobi rewarded adapter that AdapterFactory2 builds once it has put the InMobiAdAdapter's
 * extractor in the params: the rewarded twin of DefaultAdAdapter, the ad wrapped by InMobiAdapter2.
 */
public class InMobiCallbackAdapter extends BaseAdAdapter2 {

    public InMobiCallbackAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.INMOBI, Collections.emptyList(),
                AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyInitListener(), null
        )), false);
        // Unlike the other adapters, loading here passes a DataEnrichmentAdapter.
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new DataEnrichmentAdapter());
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // Build errors are logged, not thrown, and adData is left as it was.
        try {
            adData = new InMobiAdapter2(ad, getActivityClassNameList(), adInfo, getEventBus(), (AdMetaDataExtractor) getParams().getAdViewHolder());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
