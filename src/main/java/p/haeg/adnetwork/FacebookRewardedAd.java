/*
 * Extracts a Facebook rewarded ad's JSON through reflection, using the rewarded config fetched
 * from AdapterManager, and answers creative questions from that JSON. The config is fetched at
 * construction and again on clearAdView, while release only drops the JSON.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedAd extends AdMetaDataExtractor<Object> {

    public final AdSdk sdk;

    public RewardedConfig2 adObject;

    public JSONObject adJson;


    public FacebookRewardedAd(AdSdk sdk) {
        this.sdk = sdk;
        initAd();
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> view) {
        // A collected view leaves the earlier adJson untouched.
        if (view.get() == null) return;

        adJson = AdDataExtractor2.extractJson(
                ReflectionId.FACEBOOK_REWARDED_JSON,
                view.get(),
                adObject.getData().getMe(),
                adObject.getData().getKeys(),
                adObject.getData().getActualMd(sdk, AdFormat.REWARDED)
        );

    }

    @Override
    public void clearAdView() {
        initAd();
    }

    @NonNull
    @Override
    public CreativeType3 getPlatform() {
        if (adJson == null) return CreativeType3.UNKNOWN;
        // A JSON with a non-empty video_url gives VIDEO; a missing or empty video_url, or no JSON
        // at all, gives UNKNOWN.
        String videoUrl = adJson.optString("video_url", "");
        return videoUrl.isEmpty() ? CreativeType3.UNKNOWN : CreativeType3.VIDEO;
    }

    @Override
    public String getExtractorName() {
        // The null fallback makes a missing ct field return null rather than an empty string.
        return adJson != null ? adJson.optString("ct", null) : null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // optString without a fallback returns an empty string when request_id is missing, so only
        // a missing JSON gives null.
        return adJson != null ? adJson.optString("request_id") : null;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public void release() {
        adJson = null;
    }

    public final void initAd() {
        adObject = (RewardedConfig2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

}
