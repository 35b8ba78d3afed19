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
        // The container is held weakly, so this adapter doesn't keep the view or activity alive.
        setContainerRef(new WeakReference<>(adViewRef));
        this.adData = adData;
        // The holder is built with the rewarded format and the Mintegral rewarded reflection id.
        this.adHolder = new MintegralAdData(ad, adData.getAdSdk(), AdFormat.REWARDED, ReflectionId.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public void release() {
        // Releases the base class, then the holder, then the ad data. destroy() only clears the
        // holder.
        super.release();
        adHolder.release();
        adData.release();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void destroy() {
        adHolder.clear();
    }

    @Override
    public CreativeType3 getState() {
        return adHolder.getPlatform();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // The ad object is a view only for some ads. Otherwise there is no view group, and null is
        // returned.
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
    public AdViewHolder getAdHolder2() {
        return adHolder;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatJson() {
        return NativeAdType.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public String getAdHolderId() {
        return adHolder.getAdSlot();
    }

    @Nullable
    @Override
    public String getAdHolderName() {
        return adHolder.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitKey() {
        return adData.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        // The loaded ad is held weakly, so it can be collected after the SDK lets go of it.
        adHolder.setAdView(new WeakReference<>(adView));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdData() {
        return adData.getAdSizeOrDefault(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getNetwork() {
        return adData.getAdSdk();
    }

    @Nullable
    @Override
    public String getPlacementId(@Nullable Object container) {
        // Uses the bid data when it matches this network and SDK and is non-empty. Otherwise it
        // falls back to the holder's extractor name.
        if (!TextUtils.isEmpty(adData.getBidDataIfSame(getNetwork(), getSdk()))) {
            return adData.getBidDataIfSame(getNetwork(), getSdk());
        } else {
            return adHolder.getExtractorName();
        }
    }

    @Nullable
    @Override
    public String getExtra() {
        return null;
    }

    @Nullable
    @Override
    public String getExtraId() {
        return null;
    }

}
