package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * InMobi native adapter. The wrapper is created only in loadNativeAd, so createAdProcessor depends
 * on that call having happened.
 */
public class InMobiNativeAd extends NativeAdapterBase<InMobiNative> {

    public InMobiNativeAd(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
        this.parser = new InMobiNativeParser();
    }

    @Override
    public AdParams createAdProcessor(@NonNull InMobiNative ad, @Nullable JSONObject config) {
        return new AdParams(adWrapper.getAdUnitId(), adWrapper.getAdSdk());
    }

    @Nullable
    @Override
    public Object getAdData() {
        return null;
    }

    @Override
    public void loadNativeAd(@NonNull InMobiNative ad) {
        this.parser = new InMobiNativeParser();
        // No placement id is available here, so an empty one is passed.
        this.adWrapper = new InMobiNativeAdWrapper(ad, new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.NATIVE, ""), null);
    }


}
