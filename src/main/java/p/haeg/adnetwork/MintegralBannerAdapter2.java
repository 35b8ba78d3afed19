/*
 * Adapter data for a banner ad. The ad is kept only through a weak reference, and identifiers and
 * the view group come from the mediator's ad info. Markup, creative id and extractor name come
 * from a measurement object built from the banner config. onAdLoaded gives the measurement the
 * loaded view and onStop clears it. release removes the hierarchy listener and clears the
 * reference, then releases the measurement and the ad info.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralBannerAdapter2 extends BaseAdapter implements AdAdapter2 {

    public final MintegralAdData measurement;
    public final MediatorExtraData adInfo;
    public final WeakReference<Object> weakAdRef;

    public MintegralBannerAdapter2(Object ad, MediatorExtraData adInfo, BannerConfig2 bannerConfig) {
        this.weakAdRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        // The measurement is built with the mediating SDK, the banner format and the banner
        // reflection id.
        this.measurement = new MintegralAdData(bannerConfig, adInfo.getAdSdk(), AdFormat.BANNER, ReflectionId.MINTEGRAL_BANNER_OBJECT);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void observeForegroundActivity() {
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void onStop() {
        measurement.clearAdView();
    }


    @Override
    public @Nullable
    ViewGroup getViewGroup() {
        if (adInfo.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdObject();
        } else {
            return null;
        }
    }


    @Override
    public @NonNull
    String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public @Nullable
    AdViewHolder getExtractor() {
        return measurement;
    }

    @Override
    public @Nullable
    NativeAdType getAdFormatType() {
        // Reports NATIVE_AD for every ad, whatever was loaded.
        return NativeAdType.NATIVE_AD;
    }

    @Override
    public @Nullable
    String getAdMarkup() {
        return measurement.getAdSlot();
    }

    @Override
    public @Nullable
    String getCreativeId() {
        return measurement.getCreativeId();
    }

    @Override
    public @Nullable
    String getInstanceId() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        // Each load replaces the measurement's view with a weak reference to the new one.
        measurement.setAdView(new WeakReference<>(adView));
    }

    public void onAdExpired() {

    }


    @Override
    public @NonNull
    AdFormatInfo getAdFormatInfo() {
        // Passes AdFormat.BANNER to the ad info as the fallback format.
        return adInfo.getAdSizeOrDefault(AdFormat.BANNER);
    }


    @Override
    public @NonNull
    AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }


    @Override
    public void release() {
        // The hierarchy-change listener is removed only when the referenced ad is still alive and
        // is a ViewGroup; the reference is cleared either way.
        if (weakAdRef.get() != null && weakAdRef.get() instanceof ViewGroup)
            ((ViewGroup) weakAdRef.get()).setOnHierarchyChangeListener(null);
        weakAdRef.clear();
        measurement.release();
        adInfo.release();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        // Bid data wins when getBidDataIfSame returns non-empty text for the mediating SDK and
        // AdSdk.MINTEGRAL; null or empty falls back to the measurement's extractor name.
        if (!TextUtils.isEmpty(adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk())))
            return adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        return measurement.getExtractorName();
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


}
