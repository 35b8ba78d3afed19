/*
 * Presents a loaded interstitial through AdAdapter2 by delegating. Creative, markup, instance and
 * ad ids come from the BannerController, while placement, tag, size and mediator come from
 * MediatorExtraData. The constructor stores the container view; onAdLoaded passes the loaded view
 * to the controller, onStop clears it, and release destroys the controller and releases adInfo.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberInterstitialAd extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adInfo;
    public final BannerController adapter;

    public FyberInterstitialAd(Object adView, @Nullable List<String> overrideTokens, MediatorExtraData adInfo, BannerController adapter, @Nullable EventBus eventBus) {
        super(overrideTokens, eventBus);
        // Held weakly, so this handler does not keep the ad view from being garbage collected.
        setContainerRef(new WeakReference<>(adView));
        this.adInfo = adInfo;
        this.adapter = adapter;
    }

    @Override
    public void release() {
        // The base release runs first, then the controller and adInfo are released, and neither
        // should be used afterwards.
        super.release();
        adapter.destroy();
        adInfo.release();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public void onStop() {
        // Clears only the controller's view; adInfo stays intact, so its getters keep working
        // until release.
        adapter.clearAdView();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // The markup is the adapter's creative id string, distinct from getCreativeId, which uses
        // getAdCreativeId (the id parsed from it).
        return adapter.getCreativeId();
    }

    @Nullable
    @Override
    public AdViewHolder getExtractor() {
        return adapter;
    }

    @Override
    public NativeAdType getAdFormatType() {
        return NativeAdType.INTERSTITIAL_VAST;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adapter.getAdCreativeId();
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return adapter.getRequestId();
    }

    @Nullable
    @Override
    public String getTag() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        adapter.setAdView(new WeakReference<>(adView));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // INTERSTITIAL is the fallback size when adInfo carries none.
        return adInfo.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adView) {
        // The adView argument is ignored; the id is the controller's placement key.
        return adapter.getPlacementKey();
    }

    @Nullable
    @Override
    public String getHtml() {
        // This format exposes no HTML.
        return null;
    }

}
