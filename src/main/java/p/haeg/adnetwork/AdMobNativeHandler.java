package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

/**
 * Native handler for AdMob and GAM native ads, as AdMobNativeCustomAd is for custom-format ones. The extractor and adapter come from the router's
 * settings when present, and otherwise from local defaults.
 */
public class AdMobNativeHandler extends NativeAdapterBase<NativeAd> {

    public final AdSdk adSdk;
    public final ReflectionIds adListener;

    /**
     * The unit id and sdk come from the mediation params. The bridge id is kept for the fallback
     * wrapper only.
     */
    public AdMobNativeHandler(@NonNull MediationParams mediationParams, @NonNull ReflectionIds bridgeId) {
        super(mediationParams, new ClickThroughEnricher());
        this.adSdk = mediationParams.getMediation();
        this.adListener = bridgeId;
        this.adUnitId = mediationParams.getMediationUnitId();
    }

    @Override
    public AdParams createAdUnit(@NonNull NativeAd target, @Nullable JSONObject metadata) {
        // The first argument is always null; only the adapter's sdk is passed, so adWrapper
        // must be set before this is called.
        return new AdParams(
                null,
                adWrapper.getAdSdk()
        );
    }

    @Override
    public void onAdReady(@NonNull NativeAd nativeAd) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(
                adSdk,
                nativeAd,
                AdFormat.NATIVE,
                adUnitId
        );
        // The same adapter name is used to build the params and to report a missing session.
        AdNetworkParams adInfo = createNetworkParams(nativeAd, mediatorExtraData, "AdMobAdapter");
        // A new session is routed for every ready ad and replaces the previous one.
        adSession = AdNetworkRouter.INSTANCE.createHandler(adInfo);
        // Returns early on failure, which leaves blockSettings and adWrapper unchanged.
        if (isSessionMissing(adSession, "AdMobAdapter")) return;
        AdPair adapterConfig = adSession.getSession();

        // blockSettings and adWrapper are always replaced as a pair, from the routed session or
        // from the defaults below.
        if (adapterConfig != null) {
            blockSettings = adapterConfig.getSession();
            adWrapper = adapterConfig.getConfig();
        }
        else {
            // Fallback used when the routed settings carry no native components.
            blockSettings = new NativeAdJsonExtractor();
            adWrapper = new NativeAdWrapper(adSdk, mediatorExtraData, adListener);
        }
    }

    @Nullable
    @Override
    public Object getAdData() {
        // Native ads expose no view here; callers must handle null.
        return null;
    }
}
