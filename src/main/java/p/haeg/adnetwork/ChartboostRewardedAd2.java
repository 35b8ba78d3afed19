/*
 * Presents a Chartboost rewarded ad through AdAdapter2, passing most lookups on to the ad's
 * MediatorExtraData and to a metadata extractor. The renderer is held as a weak container
 * reference. When a load is reported, the extractor gets the loaded Activity, or else the current
 * activity, as its view. The format falls back to rewarded, and release frees both the base
 * handler and the extra data.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChartboostRewardedAd2 extends ActivityAwareAdHandler implements AdAdapter2 {

    @Nullable
    public final NativeAdType adType;

    public final MediatorExtraData adData;
    public final AdMetaDataExtractor<Object> adWrapper;

    public ChartboostRewardedAd2(Object renderer, @Nullable List<String> containerChain, MediatorExtraData adData, @Nullable NativeAdType adType, AdMetaDataExtractor<Object> adWrapper, @Nullable EventBus dispatcher) {
        super(containerChain,dispatcher);
        setContainerRef(new WeakReference<>(renderer));
        this.adData = adData;
        this.adType = adType;
        this.adWrapper = adWrapper;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void onStop() {
        // Delegates to the extractor's clearAdView; for AppLovinAdData that does nothing.
        adWrapper.clearAdView();
    }

    @NonNull
    @Override
    public CreativeType3 getState() {
        if (adWrapper != null) {
            return adWrapper.getPlatform();
        }
        return CreativeType3.UNKNOWN;
    }

    @Override
    @NonNull
    public String getAdId(@Nullable Object obj) {
        // The argument is ignored; the id is the extractor's getExtractorName, which
        // AppLovinAdData answers with its ad id or an empty string.
        return adWrapper.getExtractorName();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public String getHtml() {
        // getHtml returns the extractor's getAdId and getAdMarkup returns its getAdSlot; for
        // AppLovinAdData these give the XML and the HTML respectively.
        return adWrapper.getAdId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return adWrapper;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return adType;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adWrapper.getAdSlot();
    }

    @Nullable
    @Override
    public String getInstanceId() {

        // The instance id is an impression id or an auction id, depending on the extractor's type;
        // other extractors give null.
        if(adWrapper instanceof AdMarkupParser) {
            return ((AdMarkupParser)adWrapper).getImpressionId();
        } else if(adWrapper instanceof BidResponse2){
            return((BidResponse2)adWrapper).getAuctionId();
        }else{
            return null;
        }
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adData.getAdId();
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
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

    @Override
    public void onAdLoaded(@Nullable Object o) {
        // An Activity passed in is used directly; otherwise the handler's current activity is
        // used, and nothing happens if there is none.
        if(o instanceof  Activity){
            adWrapper.setAdView(new WeakReference<>(o));
        }else{
            if(getActivity() != null){
                adWrapper.setAdView(new WeakReference<>(getActivity()));
            }
        }
    }

    @Override
    public void release() {
        super.release();
        adData.release();

    }
}
