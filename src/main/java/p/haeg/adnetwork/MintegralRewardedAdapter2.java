/*
 * Presents a loaded Mintegral rewarded ad through the engine's adapter interface. The per-ad data
 * supplies the mediator SDK, placement, ad id, bid data and size. The holder wraps the ad and
 * supplies creative id, markup, platform and the weakly held view. Release tears down both the
 * data and the holder, while onStop clears only the holder's view.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Describes a Mintegral rewarded ad for the engine. Data comes from the MediatorExtraData entry, and
 * creative details come from the MintegralAdData holder.
 */
public class MintegralRewardedAdapter2 extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adData;
    public final MintegralAdData adHolder;

    public MintegralRewardedAdapter2(Object adViewRef,
                                     @Nullable List<String> approvedAdsIds,
                                     MediatorExtraData adData,
                                     MintegralRewardedAdapter ad,
                                     @Nullable EventBus eventBus) {
        super(approvedAdsIds, eventBus);
        // The container is kept only through a WeakReference.
        setContainerRef(new WeakReference<>(adViewRef));
        this.adData = adData;
        // The holder is built for the REWARDED format with the MINTEGRAL_REWARDED_OBJECT
        // reflection id and the SDK named in the data.
        this.adHolder = new MintegralAdData(ad, adData.getAdSdk(), AdFormat.REWARDED, ReflectionId.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public void release() {
        // Releases the base class, then the holder, then the ad data. onStop() only clears the
        // holder.
        super.release();
        adHolder.release();
        adData.release();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always Mintegral, while getMediatorSdk reports the SDK named in the data, so the two
        // differ whenever the data names another SDK.
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void onStop() {
        adHolder.clearAdView();
    }

    @Override
    public CreativeType3 getState() {
        return adHolder.getPlatform();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // Returns the ad object only when it is itself a ViewGroup; any other object gives null.
        if (adData.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdObject();
        }
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder getExtractor() {
        return adHolder;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return NativeAdType.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adHolder.getAdSlot();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHolder.getCreativeId();
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return adData.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        // The loaded view is held weakly, so the holder does not keep it alive.
        adHolder.setAdView(new WeakReference<>(adView));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adData.getAdSizeOrDefault(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object container) {
        // Prefers the bid data returned for this mediator and network pair. When that is null or
        // empty, it falls back to the holder's extractor name. The bid data is fetched twice, once
        // for the test and once for the return.
        if (!TextUtils.isEmpty(adData.getBidDataIfSame(getMediatorSdk(), getAdSdk()))) {
            return adData.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        } else {
            return adHolder.getExtractorName();
        }
    }

    @Nullable
    @Override
    public String getHtml() {
        // No HTML and no tag are reported for this ad.
        return null;
    }

    @Nullable
    @Override
    public String getTag() {

        return null;
    }

}
