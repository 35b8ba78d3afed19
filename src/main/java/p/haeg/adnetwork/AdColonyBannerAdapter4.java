/*
 * Adapts an AdColony banner to the AdAdapter2 interface by pairing the mediation data in adInfo
 * with an AdColonyBannerAdapter5 helper that extracts creative details. The loaded ad is held
 * weakly and handed to the helper in onAdLoaded. After that, getHtml, getCreativeId and the
 * fallback branch of getAdId read what the helper found. onStop clears the helper's view, and
 * release clears the ad reference and releases adInfo.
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

public class AdColonyBannerAdapter4 extends BaseAdapter implements AdAdapter2 {

    public final AdColonyBannerAdapter5 helper;
    public WeakReference<Object> adRef = null;
    public WeakReference<ViewGroup> containerRef = null;
    public final MediatorExtraData adInfo;


    public AdColonyBannerAdapter4(Object ad, ViewGroup container, MediatorExtraData adInfo) {
        adRef = new WeakReference<>(ad);
        containerRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        // The helper is built for the mediating SDK reported by adInfo, so adInfo must be non-null
        // here.
        helper = new AdColonyBannerAdapter5(adInfo.getAdSdk());
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Passes the reference captured at construction, not the ad argument, so the helper
        // extracts from the ad given to the constructor.
        helper.setAdView(adRef);
    }

    @Override
    public void observeForegroundActivity() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public @NonNull AdFormatInfo getAdFormatInfo(){
        return adInfo.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    public @Nullable ViewGroup getViewGroup() {
        // Returns the ad object only when it is itself a view group; any other ad type yields
        // null.
        if (adInfo.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdObject();
        }
        return null;
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adInfo.getPlacementId();
    }


    @Override
    public @Nullable String getAdMarkup() {
        return null;
    }

    @Override
    public @Nullable AdViewHolder getExtractor() {
        return helper;
    }

    @Override
    public @Nullable String getHtml() {
        return helper.getAdUrl();
    }

    @Override
    public @Nullable String getCreativeId() {
        return helper.getAdSessionId();
    }

    @Override
    public @Nullable String getTag() {
        return adInfo.getAdId();
    }

    @Override
    public @Nullable String getInstanceId() {
        return null;
    }

    @Override
    public @Nullable NativeAdType getAdFormatType() {
        return null;
    }

    @Override
    public @NonNull String getAdId(@Nullable Object ad) {
        // Bid data wins when adInfo returns a non-empty value for this mediator and AdColony
        // pairing. Otherwise the helper's raw creative id is used, with an empty string when that
        // is null, so the result is never null.
        if (!TextUtils.isEmpty(adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk()))) {
            return adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        }
        String rawCreativeId = helper.getRawCreativeId();
        return rawCreativeId != null ? rawCreativeId : "";
    }

    @Override
    public void onStop() {
        helper.clearAdView();
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public void release() {
        // Clears the same weak reference that was handed to the helper in onAdLoaded, then
        // releases the mediation data.
        adRef.clear();
        adInfo.release();
    }
}
