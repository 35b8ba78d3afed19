/*
 * Wraps a loaded AdMob ad so the monitoring layer can query it. The ad is held weakly, mediator
 * metadata sits in adData, and extraction is done by adapter. Each getter derives its value from
 * adData or adapter, and returns null, an empty string, a BANNER default or AdSdk.NONE when they
 * are missing. onAdLoaded hands the weak ad reference to the extractor. getAdId prefers bid data;
 * without it, it runs extraction and reads the extractor's name. release detaches the view
 * listener and drops adData and adapter, so later calls fall back to those defaults.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdMobAdWrapper extends BaseAdapter implements AdAdapter2 {

    /**
     * Held weakly so the wrapper does not keep the ad alive; get() can return null once the ad is
     * collected.
     */
    public final WeakReference<Object> adRef;
    /**
     * When true, getAdId skips the active extraction call and only reads what the extractor
     * already holds.
     */
    public final boolean passiveMode;
    /**
     * Set to null by release; every reader checks for null first.
     */
    public MediatorExtraData adData;
    /**
     * Set to null by release, after which getAdId, getAdFormatType and getAdMarkup take their
     * fallback paths.
     */
    public AdMetaDataExtractor<Object> adapter;


    public AdMobAdWrapper(Object ad, MediatorExtraData adData, boolean isPassiveMode, AdMetaDataExtractor<Object> adAdapter) {
        this.passiveMode = isPassiveMode;
        this.adRef = new WeakReference<>(ad);
        this.adData = adData;
        adapter = adAdapter;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    @Nullable
    public ViewGroup getViewGroup() {
        if (adData == null) {
            return null;
        }
        // Only an ad object that is a ViewGroup is returned; any other type gives null.
        if (adData.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdObject();
        }
        return null;
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        if (adData != null) {
            return adData.getPlacementId();
        }
        // After release an empty string is returned instead of null, which keeps the NonNull
        // contract.
        return "";
    }

    @Override
    @Nullable
    public AdViewHolder<?> getExtractor() {
        return adapter;
    }

    @Override
    @Nullable
    public String getTag() {
        return null;
    }

    @Override
    @Nullable
    public String getHtml() {
        return null;
    }

    @Override
    @Nullable
    public String getInstanceId() {
        return null;
    }

    @Override
    @Nullable
    public NativeAdType getAdFormatType() {

        if (adapter != null) {
            return adapter.getMetaDataSource();
        }

        return null;
    }

    @Override
    @Nullable
    public String getAdMarkup() {
        if (adapter != null) {
            return adapter.getAdSlot();
        }
        return null;
    }

    @Override
    @Nullable
    public String getCreativeId() {
        if (adData != null) {
            return adData.getAdId();
        }
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        if (adapter != null) {
            adapter.setAdView(adRef);
        }
    }

    @Override
    public void observeForegroundActivity() {

    }

    @Override
    public void onStop() {

    }

    @Override
    @NonNull
    public AdFormatInfo getAdFormatInfo() {
        if (adData != null) {
            return adData.getAdSizeOrDefault(AdFormat.BANNER);
        }
        return new AdFormatInfo(AdFormat.BANNER);
    }

    @Override
    @NonNull
    public AdSdk getMediatorSdk() {
        return adData != null ? adData.getAdSdk() : AdSdk.NONE;
    }

    @Override
    @NonNull
    public String getAdId(@Nullable Object ad) {
        // Bid data is queried with the mediator SDK and this wrapper's AdMob SDK; it is null once
        // adData has been released.
        String fromBid = adData != null ? adData.getBidDataIfSame(getMediatorSdk(), getAdSdk()) : null;
        if (adapter == null) {
            return fromBid == null ? "" : fromBid;
        }
        // Example: with empty bid data and passiveMode false, extraction runs on the ad and then
        // the extractor name is returned. With non-empty bid data, the bid value is returned as
        // is.
        if (TextUtils.isEmpty(fromBid)) {
            try {
                if (!passiveMode) {
                    ((AdMobBannerAdapter) adapter).extractMatchedValue(ad);
                }
            } catch (Exception e) {
                // A failure while extracting is only logged, so the extractor name is still
                // returned below.
                ErrorLogger.log(e);
            }
            return adapter.getExtractorName();
        }
        return fromBid;
    }

    @Override
    public void release() {
        if (adRef != null) {
            // The listener is removed and the reference cleared only when the referent is still a
            // ViewGroup.
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
                adRef.clear();
            }
        }
        if (adData != null) {
            adData.release();
            adData = null;
        }
        adapter = null;
    }
}
