/*
 * Native-ad adapter for Mintegral campaigns. onAdReady asks the network router for a session keyed
 * "mintegral" and takes the data provider and ad adapter from that session's pair. When the
 * session returns no pair, it builds a fresh JSON provider and a MintegralNativeAd for the
 * campaign instead. The ad unit id always comes from the campaign.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeWrapper extends NativeAdapterBase<CampaignEx> {

    public MintegralNativeWrapper(@NonNull MediationParams params) {
        super(params, null);
        // A default provider exists before onAdReady runs, so blockSettings is set from
        // construction on.
        blockSettings = new JsonDataProvider();
    }

    @Override
    public void onAdReady(@NonNull CampaignEx campaign) {
        MediatorExtraData info = new MediatorExtraData(AdSdk.MINTEGRAL, campaign, AdFormat.NATIVE, campaign.getCampaignUnitId());
        adSession = AdNetworkRouter.INSTANCE.createHandler(createNetworkParams(campaign, info, "mintegral"));

        // With no session, adWrapper and blockSettings keep their earlier values.
        if (isSessionMissing(adSession, "mintegral")) return;

        AdPair result = adSession.getSession();
        if (result != null) {
            blockSettings = result.getSession();
            adWrapper = result.getConfig();
        } else {
            blockSettings = new JsonDataProvider();
            adWrapper = new MintegralNativeAd(campaign,
                    new MediatorExtraData(AdSdk.MINTEGRAL, campaign, AdFormat.NATIVE, campaign.getCampaignUnitId()));
        }
    }

    @Override
    public AdParams createAdUnit(@NonNull CampaignEx campaign, @Nullable JSONObject payload) {
        // Relies on adWrapper having been set by onAdReady.
        return new AdParams(campaign.getCampaignUnitId(), adWrapper.getAdSdk());
    }

    @Nullable
    @Override
    public Object getAdData() {
        return null;
    }
}
