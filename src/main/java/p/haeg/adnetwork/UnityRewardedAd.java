/*
 * Adapts a Unity rewarded ad to AdAdapter2. Creative extraction is delegated to the supplied
 * AdMetaDataExtractor, while placement, size and creative id come from the mediation data. The ad
 * is stored weakly as the container reference, which onAdLoaded hands to the extractor. getAdId
 * instead passes the object it is given. release frees the base handler, the extractor and the
 * mediation data, in that order.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityRewardedAd extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adUnit;
    public final boolean isMediated;
    public final AdMetaDataExtractor<Object> adBase;

    public UnityRewardedAd(
            Object ad,
            @Nullable List<String> activityClassName,
            MediatorExtraData adUnit,
            @Nullable EventBus eventsHandler,
            AdMetaDataExtractor<Object> adBase,
            boolean isMediated
    ) {
        super(activityClassName, eventsHandler);
        // Only a weak reference to the ad is kept, so the ad can be collected and getContainer may
        // then return nothing.
        WeakReference<Object> ref = new WeakReference<>(ad);
        setContainerRef(ref);
        this.adUnit = adUnit;
        this.adBase = adBase;
        this.isMediated = isMediated;
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Override
    public @Nullable NativeAdType getAdFormatType() {
        // REWARDED_AD_JSON is returned only when no extractor was supplied.
        if (adBase != null) {
            return adBase.getMetaDataSource();
        }
        return NativeAdType.REWARDED_AD_JSON;
    }

    @Override
    public @Nullable String getAdMarkup() {
        return null;
    }

    @Override
    public @Nullable String getTag() {
        return null;
    }

    @Override
    public @Nullable String getHtml() {
        return adBase.getAdContentId(getContainer());
    }

    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adUnit.getAdSizeOrDefault(AdFormat.REWARDED);
    }

    @Override
    public @Nullable String getCreativeId() {
        return adUnit.getAdId();
    }

    @Override
    public @Nullable AdViewHolder<?> getExtractor() {
        return adBase;
    }

    @Override
    public boolean isActive() {
        // Active when mediated through IronSource or LevelPlay, or whenever the isMediated flag is
        // set, whatever the mediator.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || isMediated;
    }

    @Override
    public @Nullable String getInstanceId() {
        if (adBase != null) {
            return adBase.getAdId();
        }
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Nothing is passed to the extractor when the container reference is unset; the ad
        // argument itself is not used.
        WeakReference<Object> ref = this.getContainerRef();
        if (ref != null) {
            adBase.setAdView(ref);
        }
    }

    @Override
    public void onStop() {
        adBase.clearAdView();
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void release() {
        super.release();
        adBase.release();
        adUnit.release();
    }

    @Override
    public @NonNull String getAdId(@Nullable Object ref) {

        // Each call hands the given object to the extractor in a new weak reference, and then
        // reads the extractor's name back at once.
        adBase.setAdView(new WeakReference<>(ref));
        return adBase.getExtractorName();
    }
}
