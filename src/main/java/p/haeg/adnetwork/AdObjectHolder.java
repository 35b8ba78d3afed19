package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * AdColony full-screen ad (interstitial or rewarded) as AdAdapter2: the ad held as the container,
 * its values read from the AdColony extractor the adapter hands in.
 */
public class AdObjectHolder extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adInfo;
    public final AdMetaDataExtractor<Object> extractor;

    public AdObjectHolder(Object ad, @Nullable List<String> activityClasses, MediatorExtraData adInfo, AdMetaDataExtractor<Object> extractor, @Nullable EventBus eventBus) {
        super(activityClasses, eventBus);
        setContainerRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.extractor = extractor;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public CreativeType3 getState() {
        return extractor.getPlatform();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return extractor.getMetaDataSource();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adInfo.getAdSizeOrDefault(adInfo.getFormat());
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return extractor;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return extractor.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return extractor.getAdSlot();
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return extractor.getAdId();
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object objectToSearch) {
        String name = extractor.getExtractorName();
        return name != null ? name : "";
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        extractor.setAdView(new WeakReference<>(ad != null ? ad : getContainer()));
    }

    @Override
    public void onStop() {
        extractor.clearAdView();
    }

    @Override
    public void release() {
        super.release();
        extractor.release();
        adInfo.release();
    }
}
