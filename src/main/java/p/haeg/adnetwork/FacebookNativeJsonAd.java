/*
 * Holds a native ad's metadata as a JSON object. setAdView runs AdDataExtractor2 over the ad
 * object, using the native config taken from AdapterManager, and the getters read single fields
 * from that JSON. Before any setAdView, or after release, jsonData is null and the getters fall
 * back to UNKNOWN, null or an empty string.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeJsonAd extends AdMetaDataExtractor<Object> {

    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final ReflectionId adType;

    public NativeConfigHolder facebookNative;
    public JSONObject jsonData;

    public FacebookNativeJsonAd(AdSdk sdk, AdFormat adFormat, ReflectionId adType) {
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.adType = adType;
        // The config is loaded here because setAdView dereferences facebookNative without a null
        // check.
        loadFacebookNative();
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adViewRef) {
        // A cleared reference leaves the previous jsonData in place.
        if (adViewRef.get() == null) return;
        this.jsonData = AdDataExtractor2.extract(adType, adViewRef.get(),
                facebookNative.getConfig().getMe(),
                facebookNative.getConfig().getKeys(),
                facebookNative.getConfig().getActualMd(sdk, adFormat));
    }

    @Override
    public void clearAdView() {
        // Only reloads the config; the extracted JSON survives until release.
        loadFacebookNative();
    }

    @Override
    public void release() {
        this.jsonData = null;
    }

    @NonNull
    @Override
    public CreativeType3 getPlatform() {
        if (jsonData == null) return CreativeType3.UNKNOWN;
        // A missing or empty "video_url" gives UNKNOWN; any non-empty value, whatever it holds,
        // gives VIDEO.
        String videoUrl = jsonData.optString("video_url", "");
        if (videoUrl.isEmpty()) {
            return CreativeType3.UNKNOWN;
        } else {
            return CreativeType3.VIDEO;
        }
    }

    @NonNull
    @Override
    public AdDataType getRefType() {
        return AdDataType.JSON;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        if (jsonData != null) {
            // optString without a default returns an empty string for a missing key, so the result
            // is null only when no JSON is held.
            return jsonData.optString("request_id");
        } else {
            return null;
        }
    }

    public final void loadFacebookNative() {
        this.facebookNative =
                (NativeConfigHolder) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public String getExtractorName() {
        if (jsonData != null) {
            return jsonData.optString("ct", "");
        } else {
            return "";
        }
    }

    @Nullable
    @Override
    public Object getData() {
        return jsonData;
    }

    @Nullable
    @Override
    public NativeAdType getMetaDataSource() {
        return NativeAdType.NATIVE_AD;
    }
}
