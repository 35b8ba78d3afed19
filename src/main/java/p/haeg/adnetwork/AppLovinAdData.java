/*
 * Pulls AppLovin ad metadata out of a shown ad object using reflection and JSON parsing. setAdView
 * finds the ad base and reads the response JSON. It accepts the response when the zone matches
 * expectedId, when no id is expected, or when the view is the mediation adapter, then walks the
 * "ads" array to record the ad id, HTML, XML and a remote video URL. The getters expose the
 * results through the extractor interface: getAdId returns the XML and getAdSlot the HTML.
 * release() clears them so that a later setAdView can run again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAdData extends AdMetaDataExtractor<Object> {

    /**
     * Reflection paths for the ad base, the response JSON and the HTML markup.
     */
    public final AdDetails config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    /**
     * Supplies the reflection ids used to find the ad base, the JSON, the creative and the HTML
     * tag.
     */
    public final ApplovinFullScreenRefIds adHolder;
    /**
     * Zone key the response must match, ignoring case; null or empty accepts any response.
     */
    public final String expectedId;

    /**
     * Raw extracted response; adJson is set to it only once the response is accepted.
     */
    public JSONObject responseJson = null;
    public AppLovinAdBase adBase = null;
    public JSONObject adJson;
    public JSONObject videoAd;
    public String adId;
    public String html;
    public String xml;
    /**
     * True when a remote video URL was found on an entry without XML, or when the fallback markup
     * search found an http URL.
     */
    public boolean hasVideo;


    public AppLovinAdData(AdDetails config, AdSdk adSdk, AdFormat adFormat, ApplovinFullScreenRefIds adHolder, String expectedId) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adHolder = adHolder;
        hasVideo = false;
        this.expectedId = expectedId;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adView) {
        // adJson is set only after a response is accepted, so from then on later calls do nothing
        // until release().
        if (adJson == null) {
            if (ClassAvailability.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) {
                Object targetObj = adView.get();
                // When the view is not itself an AppLovinAdBase, the ad base is found inside it by
                // reflection and used as the source if found; otherwise the view itself is
                // searched.
                if (!(adView.get() instanceof AppLovinAdBase)) {
                    adBase = (AppLovinAdBase) ReflectionHelper.extract(adHolder.getObj(), AppLovinAdBase.class, adView.get(), config.getAdBaseDetails().getActualMd(adSdk, adFormat));
                    if (adBase != null) {
                        targetObj = adBase;
                    }
                }
                responseJson = AdDataExtractor2.extract(adHolder.getJson(), targetObj, config.getResponseDetails().getMe(), config.getResponseDetails().getKeys(), config.getResponseDetails().getActualMd(adSdk, adFormat));
                if (responseJson != null) {
                    // Because && binds tighter than ||, the response is accepted when the view is
                    // an AppLovinMediationAdapter (with that class present), when expectedId is
                    // empty, or when the response's zone key equals expectedId ignoring case.
                    if (ClassAvailability.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") && adView.get() instanceof AppLovinMediationAdapter || TextUtils.isEmpty(expectedId) || MaxAdHelper.INSTANCE.getZoneKey(responseJson).equalsIgnoreCase(expectedId)) {
                        hasVideo = false;
                        String videoTemp = null;
                        adJson = responseJson;
                        try {
                            JSONArray adsArray = adJson.getJSONArray("ads");
                            // Each entry overwrites adId, html and xml, so with two ads the second
                            // one's values are kept; any remote video URL is always written onto
                            // the first entry.
                            for (int i = 0; i < adsArray.length(); i++) {
                                JSONObject jsonObject = adsArray.getJSONObject(i);
                                adId = jsonObject.optString("ad_id");
                                // html is first set to the raw field, then replaced by
                                // loadHtmlAd's reflective lookup when that gives a result.
                                loadHtmlAd(html = jsonObject.optString("html"), targetObj);
                                xml = jsonObject.optString("xml");
                                videoTemp = jsonObject.optString("video");
                                // A video value that is present and is not a "file" path counts as
                                // a remote URL; videoTemp is then nulled so the fallback below is
                                // skipped.
                                if (!TextUtils.isEmpty(videoTemp) && !videoTemp.startsWith("file")) {
                                    adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", videoTemp);
                                    hasVideo = TextUtils.isEmpty(xml);
                                    videoAd = adJson.optJSONArray("ads").getJSONObject(0);
                                    videoTemp = null;
                                }
                            }
                            // Runs only when the last entry has no XML and its video value starts
                            // with "file". The type is the text after the first underscore in the
                            // last path segment: ".../clip_abc" gives "abc", and with no
                            // underscore it stays mp4.
                            if (adJson != null && TextUtils.isEmpty(xml) && !TextUtils.isEmpty(videoTemp)) {
                                String[] splitUrl = videoTemp.split("/");
                                String type = "mp4";
                                int index = splitUrl[splitUrl.length - 1].indexOf("_");
                                if (index != -1) {
                                    type = splitUrl[splitUrl.length - 1].substring(index + 1);
                                }
                                ReflectionResult<String> result = AdMarkupExtractor.extract(adHolder.getCreativeId(), targetObj, type, 8);
                                // Only a result starting with "http" is stored as video_real_url
                                // on the first ad and marks the ad as video.
                                if (result != null && result.getValue() != null && result.getValue().startsWith("http")) {
                                    adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", result.getValue());
                                    hasVideo = true;
                                    videoAd = adJson.optJSONArray("ads").getJSONObject(0);
                                }
                            }
                        } catch (JSONException | NullPointerException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing; extracted data stays until release().
     */
    @Override
    public void clearAdView() {
    }

    @NonNull
    @Override
    public CreativeType3 getPlatform() {
        if (hasVideo) {
            return CreativeType3.VIDEO;
        } else {
            return CreativeType3.UNKNOWN;
        }
    }

    @NonNull
    @Override
    public String getExtractorName() {
        // Empty string when no ad id was extracted.
        return adId != null ? adId : "";
    }

    @Nullable
    @Override
    public Object getData() {
        return videoAd;
    }

    @Override
    public String getAdSlot() {
        return html;
    }

    @Nullable
    @Override
    public String getAdId() {
        return xml;
    }

    @Override
    public void release() {
        adJson = null;
        videoAd = null;
        adId = null;
        html = null;
        xml = null;
        responseJson = null;
        adBase = null;
    }

    public JSONObject getJson() {
        return responseJson;
    }

    public Object getAdBase() {
        return adBase;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasXml() {
        // True when the last ad entry had non-empty XML, since getAdId returns xml.
        return !TextUtils.isEmpty(getAdId());
    }

    /**
     * Replaces html with the markup found by reflection on adBase under the configured key. It is
     * skipped when the source is empty or there is no HTML config, and a null result leaves the
     * raw html in place.
     */
    public final void loadHtmlAd(String source, Object adBase) {
        if (!TextUtils.isEmpty(source) && config != null && config.getHtmlDetails() != null) {
            RefStringConfigAdNetworksDetails adNetworkDetails = config.getHtmlDetails();
            ReflectionResult<String> result = AdMarkupExtractor.extract(adHolder.getTag(), adBase, adNetworkDetails.getKey(), adNetworkDetails.getMd());
            if (result != null) {
                this.html = result.getValue();
            }
        }
    }
}
