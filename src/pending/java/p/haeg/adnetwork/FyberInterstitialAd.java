package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fyber interstitial handler that delegates ad data to the BannerController and keeps the view as
 * its container.
 */
public class FyberInterstitialAd extends ActivityAwareAdHandler implements AdInfoProvider {

    public final MediatorExtraData adInfo;
    public final BannerController adapter;

    public FyberInterstitialAd(Object adView, @Nullable List<String> overrideTokens, MediatorExtraData adInfo, BannerController adapter, @Nullable EventBus eventBus) {
        super(overrideTokens, eventBus);
        // The container is held weakly, so the handler does not keep the ad view alive.
        setContainerRef(new WeakReference<>(adView));
        this.adInfo = adInfo;
        this.adapter = adapter;
    }

    @Override
    public void release() {
        // The base release runs first, then the adapter is destroyed and the mediator data
        // released.
        super.release();
        adapter.destroy();
        adInfo.release();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public void reload() {
        // Reload only clears the adapter's view data; the container and mediator data remain.
        adapter.clearAdView();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public String getAdInfo() {
        // Ad info returns the adapter's creative id, distinct from getCreativeId, which uses
        // getAdCreativeId.
        return adapter.getCreativeId();
    }

    @Nullable
    @Override
    public AdViewHolder getAdLoader() {
        return adapter;
    }

    @Override
    public NativeAdType getAdType() {
        return NativeAdType.INTERSTITIAL_VAST;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adapter.getAdCreativeId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapter.getRequestId();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        adapter.setAdView(new WeakReference<>(adView));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdConfig() {
        return adInfo.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getAdNetwork() {
        return adInfo.getAdSdk();
    }

    @Nullable
    @Override
    public String getPlacementKey(@Nullable Object adView) {
        // The view argument is ignored; the key always comes from the adapter.
        return adapter.getPlacementKey();
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return null;
    }

}
