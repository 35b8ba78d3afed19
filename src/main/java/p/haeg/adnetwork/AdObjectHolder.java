package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * AdColony full-screen ad (interstitial or rewarded) as AdAdapter2: held as AudioAdData holds a Facebook one, its
 * values read from the AdColony extractor the adapter hands in, which also gives the instance id.
 */
public class AdObjectHolder extends AudioAdData {

    public AdObjectHolder(Object ad, @Nullable List<String> activityClasses, MediatorExtraData adInfo, AdMetaDataExtractor<Object> extractor, @Nullable EventBus eventBus) {
        super(ad, activityClasses, adInfo, eventBus, extractor);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getInstanceId() {
        // The instance id is the extractor's ad id, so it follows whichever ad the extractor
        // holds.
        return extractor.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // With no ad the container is tracked instead. The reference is weak, so the view can
        // still be collected.
        extractor.setAdView(new WeakReference<>(ad != null ? ad : getContainer()));
    }
}
