/*
 * Carries what a mediator reports about one loaded ad: the network, a weak reference to the ad
 * object, its format and placement, and optional bid data and price. Extras, bundle and JSON
 * payloads are set later through setters. Every construction registers the format and placement
 * with AdUnitRegistry. Readers such as the interstitial wrapper pull placement, bid data and size
 * from here. release drops the ad reference and the mutable payloads, while the final format,
 * placement and price stay.
 */
package p.haeg.adnetwork;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class MediatorExtraData {

    public AdSdk sdkType = AdSdk.NONE;
    /**
     * Weak, so this holder does not keep the ad object alive; getAdObject returns null once the
     * object is collected or released.
     */
    public final WeakReference<Object> adRef;
    public AdSdk adSdk;
    public final Double price;
    public Map<String, Object> extras;
    public AdFormatInfo adSize;
    public Bundle bundle;
    @NonNull
    public final AdFormat adFormat;
    @NonNull
    public final String placementId;
    public String bidId, bidData, adId;
    public JSONObject jsonData;
    public Object responseData;


    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObj, @NonNull AdFormat adFormat) {
        this(adSdk, adObj, adFormat, null, null, null);
    }

    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObj, @NonNull AdFormat adFormat, @Nullable String placementId) {
        this(adSdk, adObj, adFormat, placementId, null, null);
    }

    public MediatorExtraData(@NonNull AdSdk adSdk, @NonNull Object adObj, @NonNull AdFormat adFormat, @Nullable String placementId, @Nullable String bidData, @Nullable Double price) {
        this.adSdk = adSdk;
        this.adRef = new WeakReference<>(adObj);
        this.adFormat = adFormat;
        // A null placement becomes an empty string so getPlacementId can stay non-null. The
        // registry call below still receives the caller's original value, which may be null.
        this.placementId = placementId != null ? placementId : "";
        this.bidData = bidData;
        this.price = price;
        AdUnitRegistry.INSTANCE.addAdUnitId(this.adFormat, placementId);
    }

    public @NonNull AdSdk getSdkType() {
        return sdkType;
    }

    public void setSdkType(@NonNull AdSdk sdkType) {
        // Guards against null despite the annotation, so getSdkType never returns null.
        this.sdkType = sdkType == null ? AdSdk.NONE : sdkType;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public @Nullable String getBidId() {
        return bidId;
    }

    public void setBidId(@Nullable String bidId) {
        this.bidId = bidId;
    }

    public @Nullable String getAdId() {
        return adId;
    }

    public void setAdId(@Nullable String adId) {
        this.adId = adId;
    }

    public @Nullable String getBidData() {
        return bidData;
    }

    public void setBidData(@Nullable String bidData) {
        this.bidData = bidData;
    }

    public @Nullable String getBidDataIfSame(AdSdk providedAdSdk, AdSdk adapterAdSdk) {
        // Returns bid data only when both networks match. For example, (UNITY, UNITY) gives
        // bidData, while (IRONSOURCE, UNITY) gives null.
        if (providedAdSdk == adapterAdSdk) {
            return bidData;
        }
        return null;
    }

    public @Nullable Bundle getBundle() {
        return bundle;
    }

    public void setBundle(@Nullable Bundle bundle) {
        this.bundle = bundle;
    }

    public @Nullable Object getAdObject() {
        return adRef.get();
    }

    public @NonNull AdSdk getAdSdk() {
        return adSdk;
    }

    public @NonNull AdFormatInfo getAdSizeOrDefault(@NonNull AdFormat fallbackFormat) {
        return adSize != null ? adSize : new AdFormatInfo(fallbackFormat);
    }

    public void setAdSize(AdFormatInfo adSize) {
        this.adSize = adSize;
    }

    public @NonNull AdFormat getFormat() {
        return adFormat;
    }

    public void setExtras(@Nullable Map<String, Object> extras, AdFormat format) {
        this.extras = extras;
        // A size is derived only when both the width and height keys are present; otherwise any
        // earlier adSize is kept.
        if (extras != null && extras.containsKey("width") && extras.containsKey("height")) {
            this.adSize = new AdFormatInfo(format, extras.get("width"), extras.get("height"));
        }
    }

    public @NonNull String getPlacementId() {
        return placementId;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public boolean hasAdId() {
        return !TextUtils.isEmpty(this.adId);
    }

    public void release() {
        if (adRef != null) {
            // After this, getAdObject returns null.
            adRef.clear();
        }
        this.bundle = null;
        this.responseData = null;
        this.bidData = null;
        if (extras != null) {
            // The map is emptied in place rather than replaced, so any other holder of the same
            // map sees it empty too.
            extras.clear();
        }
        this.bundle = null;
        this.bidId = null;
        this.adId = null;
        this.jsonData = null;
    }

    public @Nullable String getValue(@Nullable String valueName) {
        if (valueName == null) {
            // A null name is looked up as the empty key.
            valueName = "";
        }
        Bundle extras = getBundle();
        if (extras != null) {
            String value = (String) extras.get(valueName);

            if (value != null) {
                return value;
            }
        }
        // Falls back to the bid id when it is non-empty, else to the placement id, so the result
        // is never null. For example, with no bundle, an empty bidId and placement "p1", this
        // returns "p1".
        return !TextUtils.isEmpty(getBidId()) ? getBidId() : getPlacementId();
    }
}
