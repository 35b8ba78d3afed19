/*
 * Adapts loaded InMobi native ads: onAdReady installs a fresh InMobiNativeParser and builds
 * adWrapper from the ad, carrying native-format mediator data with an empty placement id.
 * createAdUnit then builds its parameters from adWrapper alone.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * InMobi native adapter. The wrapper is created only in onAdReady, so createAdUnit depends
 * on that call having happened.
 */
public class InMobiNativeAd extends NativeAdapterBase<InMobiNative> {

    public InMobiNativeAd(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
        this.blockSettings = new InMobiNativeParser();
    }

    @Override
    public AdParams createAdUnit(@NonNull InMobiNative ad, @Nullable JSONObject config) {
        // Ignores both arguments and reads only adWrapper's unit id and SDK.
        return new AdParams(adWrapper.getAdUnitId(), adWrapper.getAdSdk());
    }

    @Nullable
    @Override
    public Object getAdData() {
        return null;
    }

    @Override
    public void onAdReady(@NonNull InMobiNative ad) {
        this.blockSettings = new InMobiNativeParser();
        this.adWrapper = new InMobiSessionConfig(ad, new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.NATIVE, ""), null);
    }


}
