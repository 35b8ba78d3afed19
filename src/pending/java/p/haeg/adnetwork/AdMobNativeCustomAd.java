package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

/**
 * Native wrapper for AdMob custom-format ads. The extractor and adapter come from the router's
 * settings when present, and otherwise from local defaults.
 */
public class AdMobNativeCustomAd extends NativeAdapterBase<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final ReflectionIds adListener;

    public AdMobNativeCustomAd(@NonNull MediationParams mediationParams, @NonNull ReflectionIds bridgeId) {
        super(mediationParams, new ClickThroughEnricher());
        this.adSdk = mediationParams.getMediation();
        this.adListener = bridgeId;
        this.mediationUnitId = mediationParams.getMediationUnitId();
    }

    @Override
    public AdParams buildAdInfo(@NonNull NativeCustomFormatAd target, @Nullable JSONObject metadata) {
        // The first argument is always null; only the adapter's data is passed, so nativeAdapter
        // must be set before this is called.
        return new AdParams(
                null,
                nativeAdapter.getData()
        );
    }

    @Override
    public void processNativeAd(@NonNull NativeCustomFormatAd nativeCustom) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(
                adSdk,
                nativeCustom,
                AdFormat.NATIVE,
                mediationUnitId
        );
        MediationCallbackReporter.report(nativeCustom, mediatorExtraData, "AdMobAdapter");
        MediatorExtraData adInfo = createAdInfo(nativeCustom, mediatorExtraData, "AdMobAdapter");
        adSettings = AdNetworkRouter.INSTANCE.resolve(adInfo);
        // Returns early on failure, which leaves nativeExtractor and nativeAdapter unchanged.
        if (isAdFailed(adSettings, "AdMobAdapter")) return;
        NativeAdComponents adapterConfig = adSettings.getNativeAdComponents();

        if (adapterConfig != null) {
            nativeExtractor = adapterConfig.getExtractor();
            nativeAdapter = adapterConfig.getAdapter();
        }
        else {
            // Fallback used when the routed settings carry no native components.
            nativeExtractor = new NativeAdJsonExtractor();
            nativeAdapter = new AdMobNativeCustomAdapter(adSdk, mediatorExtraData, adListener);
        }
    }

    @Nullable
    @Override
    public Object getAdView() {
        // Custom-format ads expose no view here; callers must handle null.
        return null;
    }
}
