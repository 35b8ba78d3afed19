/*
 * Extracts metadata from an IronSource rewarded ad. setAdView fetches the server data once: from
 * reflected bid data when the SDK is IronSource, otherwise from the ad view through reflection
 * keyed by the config. It parses that data as JSON and replaces the URL-encoded adMarkup with the
 * decoded nested object. From the first bid it takes the creative id, and it sets the video flag
 * from the video sources. The results stay in adJson, creativeId and isVideo for the getters.
 * release resets all three, so a later setAdView parses again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAdData extends AdMetaDataExtractor<Object> {

    /**
     * Replaced by clearAdView, and read to build the lookup key and metadata when the SDK is not
     * IronSource.
     */
    public RewardedConfig6 adapterConfig;
    public JSONObject adJson;
    public String creativeId = null;
    public boolean isVideo = false;
    public final String adUnitKey;
    public final AdSdk sdk;
    public final AdFormat format;

    public IronSourceRewardedAdData(RewardedConfig6 adapterConfig, AdSdk adSdk, AdFormat adFormat, String adUnitKey) {
        this.adapterConfig = adapterConfig;
        this.sdk = adSdk;
        this.format = adFormat;
        this.adUnitKey = adUnitKey;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adView) {
        // Parsing happens only while adJson is null; once it is set, later calls do nothing.
        if (adJson == null) {
            String serverData = null;
            if (this.sdk == AdSdk.IRONSOURCE) {
                AdData adData = ReflectionHelper.extract(AdData.class, BiddingManager.getInstance().getBidData(), 3);
                if (null != adData) {
                    serverData = adData.getServerData();
                } else {
                    // Without bid data nothing is stored, so a later call can try again.
                    return;
                }
            } else {
                // The configured key is a format string filled with the ad unit key; for example,
                // "%s_cid" with "abc" gives "abc_cid".
                String key = String.format(adapterConfig.getRawDetails().getKey(), adUnitKey);
                ReflectionResult<String> result = AdMarkupExtractor.extract(ReflectionId.IRONSOURCE_REWARDED_CID, adView.get(), key, adapterConfig.getRawDetails().getActualMd(sdk, format));
                if (result != null) {
                    serverData = result.getValue();
                }
            }
            if (!TextUtils.isEmpty(serverData)) {
                try {
                    // adJson is set before the nested steps. If a later step throws, for example
                    // on markup that is not JSON, the partial object stays and no retry follows.
                    adJson = new JSONObject(serverData);
                    // The markup arrives URL-encoded and is stored back as a parsed JSON object
                    String adMarkup = adJson.optString("adMarkup", "");
                    // Standard URL decoding, so "%7B%7D" becomes "{}" and "+" becomes a space.
                    adMarkup = URLDecoder.decode(adMarkup, "utf-8");
                    adJson.put("adMarkup", new JSONObject(adMarkup));
                    if (adJson.getJSONObject("adMarkup").has("seatbid")) {
                        if (adJson.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                            JSONArray bid = adJson.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                            if (bid.length() > 0) {
                                JSONObject bidData = bid.getJSONObject(0);
                                // Prefers "creativeId" and falls back to "crid"; when neither key
                                // exists, optString gives "".
                                creativeId = bidData.optString(bidData.has("creativeId") ? "creativeId" : "crid");
                                parseVideoData(bidData);
                            }
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    @Override
    public void clearAdView() {
        loadAdapter();
    }

    @Override
    @NonNull
    public CreativeType3 getPlatform() {
        return isVideo ? CreativeType3.VIDEO : CreativeType3.UNKNOWN;
    }

    @Override
    @NonNull
    public String getExtractorName() {
        // Holds the id parsed from the first bid; it is null before parsing and after release.
        return this.creativeId;
    }

    @Nullable
    @Override
    public NativeAdType getMetaDataSource() {
        return NativeAdType.REWARDED_AD_JSON;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public void release() {
        adJson = null;
        creativeId = null;
        isVideo = false;
    }

    public final void loadAdapter() {
        adapterConfig = (RewardedConfig6) AdapterManager.getDefaultInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    public final void parseVideoData(JSONObject bidData) {
        try {
            // Reads the path ext.videoData.videoSource. A missing level throws, which is logged
            // and leaves isVideo unchanged.
            JSONObject videoSource = bidData.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
            Iterator<String> iterator = videoSource.keys();
            while (iterator.hasNext()) {
                Object urlObj = videoSource.get(iterator.next());
                // A non-empty string or any non-string value, including JSON null, sets the flag;
                // empty strings are skipped. Example: {"a":"","b":"x"} gives true, {"a":""} leaves
                // it false.
                if (urlObj instanceof String) {
                    if (!((String) urlObj).isEmpty()) {
                        isVideo = true;
                    }
                } else {
                    isVideo = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

}
