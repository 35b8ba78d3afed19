package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

/**
 * Facebook native banner adapter. Its device data is built when the ad is bound.
 */
public class FacebookNativeBannerAdapter extends NativeAdapterBase<NativeBannerAd> {

    @Override
    public void release() {
        deviceInfo.clear();
    }

    public FacebookNativeBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
    }

    @Override
    public AdParams createAdResponse(@NonNull NativeBannerAd object,
                                              @Nullable JSONObject request) {

        // Depends on bindAd having run first, which sets deviceInfo.
        return new AdParams(object.getPlacementId(), deviceInfo.getData());
    }

    @Override
    public void bindAd(@NonNull NativeBannerAd nativeAd) {
        this.mapper = new FacebookNativeJsonMapper();
        this.deviceInfo = new FacebookNativeAdData(
                new MediatorExtraData(AdSdk.FACEBOOK, nativeAd, AdFormat.NATIVE,
                        nativeAd.getPlacementId()));
    }

    @Nullable
    @Override
    public Object getNativeAdView() {
        return null;
    }
}
