/*
 * Most getters return fixed nulls or read straight from the mediator data. Load, stop and release
 * delegate to an AdmobGamNativeAd holder, which receives the loaded ad through onAdLoaded and
 * serves as the extractor and the source of the format type and ad id.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Adapts an AdMob/GAM native ad to the AdAdapter2 interface. Most optional fields are null.
 */
public class NativeAdWrapper extends BaseAdapter implements AdAdapter2 {
    public final AdSdk adSdk;
    public final MediatorExtraData adInfo;
    /**
     * Receives the ad in onAdLoaded and backs getExtractor, getAdFormatType and getAdId.
     */
    public final AdmobGamNativeAd nativeAd;

    public NativeAdWrapper(AdSdk adSdk, MediatorExtraData adInfo, ReflectionIds reflectionIds) {
        this.adSdk = adSdk;
        this.adInfo = adInfo;
        // Built from adInfo's SDK, not the adSdk argument, so getAdSdk and getMediatorSdk can
        // disagree.
        this.nativeAd = new AdmobGamNativeAd(adInfo.getAdSdk(), AdFormat.NATIVE, reflectionIds);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Override
    public void onStop() {
        // Stopping only clears the held ad view; the wrapper stays usable until release.
        nativeAd.clearAdView();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        // The placement id comes from the mediator data, not from the native ad itself.
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return nativeAd;
    }

    @Override
    public NativeAdType getAdFormatType() {
        // Taken from the native holder, so it reflects what that holder reports rather than a
        // fixed NATIVE value.
        return nativeAd.getMetaDataSource();
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public String getInstanceId() {
        // Returns the ad id, while getAdUnitId returns the placement id.
        return adInfo.getAdId();
    }

    @Override
    public void observeForegroundActivity() {
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Held through a WeakReference, so the wrapper does not keep the ad alive.
        nativeAd.setAdView(new WeakReference<>(ad));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // Uses the mediator data's native size, falling back to its default when none is set.
        return adInfo.getAdSizeOrDefault(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adObject) {
        // Ignores adObject and always uses the native ad's own data (its creative id).
        return nativeAd.getExtractorName();
    }

    @Override
    public void release() {
        // Releases the native holder first, then the mediator data.
        nativeAd.release();
        adInfo.release();
    }
}
