/*
 * Wraps a Vungle ad for the reporting pipeline. Placement, tag, size and mediator come from the
 * mediator data; instance id, ad id, markup, creative id and platform come from the loader. The
 * top-activity list and event dispatcher go to the activity-aware base. onAdLoaded passes the
 * weakly held ad to the loader for extraction. release runs the base release, then clears the
 * reference, the mediator data and the loader.
 */
package p.haeg.adnetwork;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class VungleAdWrapper extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adData;
    /**
     * Every method except release calls the loader without a null check, so it must be non-null.
     */
    public final AdMetaDataExtractor<Object> adLoader;
    /**
     * Held weakly so this wrapper does not keep the ad alive.
     */
    public final WeakReference<Object> adRef;
    public final AdFormat adFormat;


    public VungleAdWrapper(Object bannerAd, @Nullable List<String> topActivity, MediatorExtraData adData, AdFormat adFormat, AdMetaDataExtractor<Object> loader, @Nullable EventBus dispatcher) {
        super(topActivity, dispatcher);
        adRef = new WeakReference<>(bannerAd);
        this.adData = adData;
        this.adFormat = adFormat;
        this.adLoader = loader;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }


    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public String getInstanceId() { return adLoader.getAdId(); }

    @NonNull
    @Override
    public String getAdId(@Nullable Object response) {
        // The response argument is ignored; the id is whatever the loader extracted in onAdLoaded.
        return adLoader.getExtractorName();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return adLoader;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return adLoader.getMetaDataSource();
    }

    @Nullable
    @Override
    public String getAdMarkup() { return adLoader.getAdSlot(); }

    @Nullable
    @Override
    public String getCreativeId() { return adLoader.getCreativeId(); }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public String getTag() {
        return adData.getAdId();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // The fallback size follows the format given at construction, so one class serves several
        // Vungle formats.
        return adData.getAdSizeOrDefault(adFormat);
    }

    @NonNull
    @Override
    public CreativeType3 getState() {
        return adLoader.getPlatform();
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return adData.getAdObject() instanceof ViewGroup ? (ViewGroup) adData.getAdObject() : null;
    }

    @Override
    public void onStop() {


    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adLoader.setAdView(adRef);
    }

    @Override
    public void release() {
        super.release();
        adRef.clear();
        if (adData != null) {
            adData.release();
        }
        if (adLoader != null) {
            adLoader.release();
        }
    }
}
