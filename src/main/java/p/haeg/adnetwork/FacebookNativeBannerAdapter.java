/*
 * Adapts a Facebook NativeBannerAd to the native adapter base. onAdReady installs the JSON mapper
 * and builds the wrapper around the ad; createAdUnit and destroy then work through that wrapper.
 * Both of them therefore expect onAdReady to have run.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

/**
 * Facebook native banner adapter. Its wrapper is built when the ad is ready.
 */
public class FacebookNativeBannerAdapter extends NativeAdapterBase<NativeBannerAd> {

    @Override
    public void destroy() {
        // Stops the wrapper created in onAdReady; adWrapper is not set before that call.
        adWrapper.onStop();
    }

    public FacebookNativeBannerAdapter(@NonNull MediationParams mediationParams) {
        // No wrapper is passed to the base here because it is only built once the ad is ready.
        super(mediationParams, null);
    }

    @Override
    public AdParams createAdUnit(@NonNull NativeBannerAd object,
                                              @Nullable JSONObject request) {

        // Depends on onAdReady having run first, which sets adWrapper.
        return new AdParams(object.getPlacementId(), adWrapper.getAdSdk());
    }

    @Override
    public void onAdReady(@NonNull NativeBannerAd nativeAd) {
        // Each ready ad replaces both the mapper and the wrapper, so they describe the latest ad.
        this.blockSettings = new FacebookNativeJsonMapper();
        this.adWrapper = new FacebookNativeAdapter2(
                new MediatorExtraData(AdSdk.FACEBOOK, nativeAd, AdFormat.NATIVE,
                        nativeAd.getPlacementId()));
    }

    @Nullable
    @Override
    public Object getAdData() {
        return null;
    }
}
