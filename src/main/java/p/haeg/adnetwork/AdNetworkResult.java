/*
 * Adapts an IronSource banner to the mediated network base: the constructor builds its feature set
 * (IronSource, banner format, no activity classes, an empty init listener) and then passes the
 * params' ad and mediator data on at once. The banner is wrapped in IronSourceAd with the params'
 * view holder as its extractor, and the ad JSON is whatever that extractor holds.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

import org.json.JSONObject;

/**
 * IronSource banner network adapter: the banner is checked on load against the block rules with
 * the bid JSON that the params' extractor (BannerAdapter or BannerAdapterImpl) read; IronSourceAd
 * wraps the banner.
 */
public class AdNetworkResult extends MediatedAdNetwork {

    public AdNetworkResult(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.IRONSOURCE,
                Collections.emptyList(),
                AdFormat.BANNER,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(),
                null
        )), true);
        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    @Override
    public void handleAdObject(Object ref, MediatorExtraData mediatorExtraData) {
        try {
            adUnit = new IronSourceAd(ref, getActivityClassNameList(), mediatorExtraData,
                    (AdMetaDataExtractor<Object>) getParams().getAdViewHolder(), getEventBus(), getParams().isActive());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object ad) {
        AdViewHolder<?> extractor = adUnit.getExtractor();
        // Extractor data of any type other than JSONObject, or no extractor at all, gives null.
        return extractor != null && extractor.getData() instanceof JSONObject ? (JSONObject) extractor.getData() : null;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object ad) {
        return null;
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object ad, @Nullable String placementId) {
        // The banner itself serves as the ad data; the placement id is not used.
        return ad;
    }
}
