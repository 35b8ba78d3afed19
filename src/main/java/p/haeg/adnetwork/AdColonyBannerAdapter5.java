/*
 * Reads metadata from an AdColony banner. The constructor and clearAdView fetch the AdColony
 * banner config from AdapterManager. setAdView uses that config's reflection paths to reach the
 * AdColonyAdView inside the response, and then the JSON it holds. From that JSON it fills the
 * public fields that the getters and getData return. setAdView needs adConfig to be loaded first,
 * which the constructor guarantees.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyBannerAdapter5 implements AdViewHolder<Object> {

    public final AdSdk adSdk;
    public String adUrl;
    public String adSessionId;
    public int adWidth = 0;
    public int adHeight = 0;
    public double serveTime;
    public String rawCreativeId;

    /**
     * Holds the reflection paths used by setAdView; each loadConfig call replaces it, so
     * clearAdView picks up the current shared config.
     */
    public AdColonyBannerAdapter2 adConfig;

    public AdColonyBannerAdapter5(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadConfig();
    }

    @Nullable
    @Override
    public HeaderBiddingProperties getAdViewData() {
        return null;
    }

    @Nullable
    public String getRawCreativeId() {
        return rawCreativeId;
    }

    @Nullable
    public String getAdUrl() {
        return adUrl;
    }

    @Nullable
    public String getAdSessionId() {
        return adSessionId;
    }


    @Override
    public void clearAdView() {
        loadConfig();
    }

    public final void loadConfig() {
        // The cast assumes AdapterManager keeps an AdColonyBannerAdapter2 under the
        // AdColony/banner key.
        adConfig = (AdColonyBannerAdapter2)
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

    @Override
    public Object getData() {
        return adUrl;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> response) {
        // A null or cleared reference returns before any field is touched, so values from an
        // earlier ad stay in place.
        if (response == null || response.get() == null) return;

        // The AdColonyAdView type is only used when the AdColony SDK class is present at runtime.
        if (ClassAvailability.isClassAvailable("com.adcolony.sdk.AdColonyAdView")) {

            AdColonyAdView adColonyAdView = ReflectionHelper.extract(
                    ReflectionId.ADCOLONY_BANNER_OBJECT,
                    AdColonyAdView.class,
                    response.get(),
                    adConfig.getBannerObjectConfig().getMd());

            if (adColonyAdView != null) {
                JSONObject adData = AdDataExtractor2.extractJson(
                        ReflectionId.ADCOLONY_BANNER_JSON,
                        adColonyAdView,
                        adConfig.getBannerJsonConfig().getMe(),
                        adConfig.getBannerJsonConfig().getKeys(),
                        adConfig.getBannerJsonConfig().getActualMd(adSdk, AdFormat.BANNER));
                if (adData != null) {
                    try {
                        // A missing key leaves the session id and url null and the size 0; these
                        // four fields are overwritten on every successful extraction.
                        adSessionId = adData.optString("ad_session_id", null);
                        adUrl = adData.optString("url", null);
                        adWidth = adData.optInt("width", 0);
                        adHeight = adData.optInt("height", 0);
                        // Serve time and raw creative id change only when info.device_info exists,
                        // so otherwise they keep earlier values; a JSONException, such as "info"
                        // not being an object, stops at that point and leaves whatever was already
                        // set.
                        if (adData.has("info") && adData.getJSONObject("info").has("device_info")) {
                            JSONObject deviceInfo = adData.getJSONObject("info").getJSONObject("device_info");
                            serveTime = deviceInfo.optDouble("serve_time", 0);
                            rawCreativeId = deviceInfo.optString("raw_ad_creative_id", "");
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }
}
