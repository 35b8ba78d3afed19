package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Wraps an AppLovin interstitial for the monitoring layer. The ad is held weakly as the container
 * reference of ActivityAwareAdHandler, mediator metadata sits in adData, and extraction is done by
 * the AppLovinAdData adapter. Most getters delegate to one of these two. onAdLoaded passes the
 * loaded object to the adapter, onStop clears the adapter's view, and release tears down the base,
 * then the adapter, then adData.
 */
public class ApplovinInterstitialAd extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adData;
    public final AppLovinAdData adapter;
    public final NativeAdType adType;

    public ApplovinInterstitialAd(@Nullable Object adRef,
                                  @Nullable List<String> containerClasses,
                                  @NonNull MediatorExtraData adData,
                                  @Nullable NativeAdType adType,
                                  @NonNull AppLovinAdData adapter,
                                  @Nullable EventBus eventBus) {
        super(containerClasses, eventBus);
        // The ad is stored weakly, so the container reference may be empty later.
        setContainerRef(new WeakReference<>(adRef));
        this.adData = adData;
        this.adType = adType;
        this.adapter = adapter;
    }

    @Override
    public void release() {
        super.release();
        // Both fields are final and are not nulled, so after release the getters still run but
        // read released contents.
        adapter.release();
        adData.release();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return getServerData();
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return null;
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public void onStop() {
        adapter.clearAdView();
    }

    @Override
    public CreativeType3 getState() {
        return adapter.getPlatform();
    }

    @Nullable
    @Override
    public String getHtml() {
        // Returns the adapter's ad id rather than HTML markup.
        return adapter.getAdId();
    }

    @Override
    public NativeAdType getAdFormatType() {
        return adType;
    }

    @Nullable
    public String getServerData() {
        return adapter.getAdSlot();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Override
    @NonNull
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }

    public JSONObject getJsonData() {
        if (adapter != null) {
            return adapter.getJson();
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adRef) {
        // With MAX as mediator the id comes from bid data; otherwise it is the extractor name. The
        // argument is not used.
        if (getMediatorSdk() == AdSdk.MAX) {
            return adData.getBidData();
        }
        return adapter.getExtractorName();
    }

    @Override
    @Nullable
    public String getCreativeId() {
        return adData.getAdId();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adData.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The object given at load time is wrapped in a new weak reference, separate from the one
        // made in the constructor.
        adapter.setAdView(new WeakReference<>(adObject));
    }
}
