/*
 * Adapts one interstitial ad seen through a mediator to the AdAdapter2 interface. It reports
 * AdSdk.UNITY as the ad's own network, while the mediator network comes from the
 * MediatorExtraData. The container object is held only weakly. Most answers come either from that
 * extra data (placement id, creative id, size, bid data) or from the AdMetaDataExtractor. The
 * extractor receives the container through setAdView in onAdLoaded and getAdId, and onStop clears
 * it. release frees the base state, then the extractor, then the extra data.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterstitialAdWrapper extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adInfo;
    public final AdMetaDataExtractor<Object> adLoader;
    public final boolean isBidding;

    public InterstitialAdWrapper(
            Object container,
            @Nullable List<String> missedMethodConfig,
            MediatorExtraData info,
            AdMetaDataExtractor<Object> loader,
            @Nullable EventBus adSession2,
            boolean isBidding) {
        super(missedMethodConfig, adSession2);
        this.setContainerRef(new WeakReference<>(container));
        this.adInfo = info;
        this.adLoader = loader;
        this.isBidding = isBidding;
    }

    @Override
    public boolean isActive() {
        // The wrapper counts as active when the mediator is IRONSOURCE or LEVELPLAY, or, for any
        // mediator, when the ad came from bidding.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || isBidding;
    }

    @Override
    public @Nullable String getHtml() {
        return null;
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public @NonNull String getAdId(@Nullable Object container) {
        // Bid data is used only when the mediator and this adapter report the same SDK. Since
        // getAdSdk is fixed to UNITY, that holds only for a UNITY mediator. Otherwise the
        // extractor is handed the container and its getExtractorName result is returned; with no
        // extractor the result is an empty string.
        String bidData = adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        if (!TextUtils.isEmpty(bidData)) {
            return bidData;
        }

        if (adLoader != null) {
            adLoader.setAdView(new WeakReference<>(container));
            return adLoader.getExtractorName();
        }

        return "";
    }

    @Override
    public @Nullable String getTag() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        adLoader.release();
        adInfo.release();
    }

    @Override
    public void onStop() {
        adLoader.clearAdView();
    }

    @Override
    public @NonNull CreativeType3 getState() {
        // The creative type comes from the extractor when there is one, otherwise from the base
        // handler.
        return adLoader != null ? adLoader.getPlatform() : super.getState();
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Override
    public @Nullable String getInstanceId() {
        return adLoader != null ? adLoader.getAdId() : null;
    }

    @Override
    public @Nullable AdViewHolder<?> getExtractor() {
        return adLoader;
    }

    @Override
    public @Nullable NativeAdType getAdFormatType() {
        if (adLoader != null) {
            adLoader.getMetaDataSource();
        }
        // Whatever the extractor holds, the reported format is INTERSTITIAL_AD_JSON.
        return NativeAdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public @Nullable String getAdMarkup() {
        // The extractor resolves markup from the container the base handler currently holds.
        return adLoader.getAdContentId(getContainer());
    }

    @Override
    public @Nullable String getCreativeId() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object container) {
        adLoader.setAdView(new WeakReference<>(container));
    }

    @Override
    public @NonNull AdFormatInfo getAdFormatInfo() {
        // Falls back to a plain interstitial size when neither setExtras nor setAdSize has
        // supplied one.
        return adInfo.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    public @NonNull AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }


}
