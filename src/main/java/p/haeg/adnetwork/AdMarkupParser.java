/*
 * Pulls ad data out of the network's Ad object through AdMarkupExtractor, using key and method
 * details from the SDK config, and classifies it. setAdView reads a map of placeholder keys. A "{%
 * adm %}" value that is not a URL is decoded and stored as VAST content or markup. A map without
 * that key marks the ad as JSON and starts regex extraction of the landing page. Identifier fields
 * then fill from the same map, and JSON ads get a summary object from buildJson.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMarkupParser extends AdMetaDataExtractor<Object> {

    public String vastContent;
    public String adMarkup;
    public String creativeId;
    public String landingPage;
    public String impressionId;
    public String videoLink;
    public String description;
    public String appName;

    /**
     * Stays MRAID when the adm value is a URL or when the decoded asset does not start as VAST or
     * XML.
     */
    public AdDataType adType = AdDataType.MRAID;
    public final ChartboostAdSdk config;
    public JSONObject json;

    public AdMarkupParser(ChartboostAdSdk sdk) {
        this.config = sdk;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> ref) {
        if (ref.get() == null || ((creativeId != null && !creativeId.isEmpty()))) {
            return;
        }

        try {
            if (ref.get() == null) return;
            Ad ad = (Ad) ref.get();
            if (ad != null) {

                ReflectionResult<String> admValue = fetchAdMarkup(ReflectionId.UNCACHEABLE, ad);
                if (admValue == null) return;
                // The result is cast to a map of placeholder keys to values, whatever its declared
                // type parameter.
                Map<String, String> adm = (Map<String, String>) (Object) admValue.getResult();
                if (adm == null || adm.isEmpty()) return;

                if (adm.containsKey("{% adm %}")) {
                    String asset = adm.get("{% adm %}");
                    if (asset == null || asset.isEmpty()) return;

                    // A value that is a valid URL is neither decoded nor stored.
                    if (!URLUtil.isValidUrl(asset)) {
                        String encoding = adm.get("{% encoding %}");
                        String decodedAsset = ContentDecoder.INSTANCE.decodeContent(encoding, asset);
                        // The check is on the newly decoded asset, which is stored as VAST content
                        // or as ad markup.
                        if (!TextUtils.isEmpty(decodedAsset)) {
                            if (decodedAsset.startsWith("<?xml") || decodedAsset.startsWith("<VAST") || decodedAsset.startsWith("<vast")) {
                                adType = AdDataType.VAST;
                                vastContent = decodedAsset;
                            } else {
                                adMarkup = decodedAsset;
                            }
                        }
                    }
                } else {
                    adType = AdDataType.JSON;
                    extractLandingPage(admValue, ad);
                }

                // Read for every ad, including the URL and VAST cases; a missing key gives null.
                impressionId = adm.get("{% impression_id %}");
                creativeId = adm.get("{% crid %}");
                appName = adm.get("{% app_name %}");
                videoLink = adm.get("{% video_link %}");
                description = adm.get("{% description %}");

                if (adType == AdDataType.JSON) {
                    buildJson();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @NonNull
    @Override
    public AdDataType getRefType() {
        return adType;
    }

    @NonNull
    @Override
    public CreativeType3 getPlatform() {
        // VIDEO whenever a video link was read, else UNKNOWN.
        if (TextUtils.isEmpty(videoLink)) {
            return CreativeType3.UNKNOWN;
        } else {
            return CreativeType3.VIDEO;
        }
    }

    @NonNull
    @Override
    public String getExtractorName() {
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Override
    public Object getData() {
        // Only JSON ads expose the object built by buildJson.
        return adType == AdDataType.JSON ? json : null;
    }

    @Override
    public String getAdSlot() {
        return adMarkup;
    }

    @Override
    public String getAdId() {
        return vastContent;
    }

    @Override
    public void release() {
        // vastContent and adType are kept. Clearing creativeId lets the next setAdView parse
        // again.
        json = null;
        adMarkup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    public final void buildJson() {
        json = new JSONObject();
        try {
            json.put("landingPage", landingPage);
            json.put("video_link", videoLink);
            json.put("creativeId", creativeId);
            json.put("impressionId", impressionId);
            json.put("description", description);
            json.put("appName", appName);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public final ReflectionResult<String> fetchAdMarkup(ReflectionId id, Object ad) {
        RefStringConfigAdNetworksDetails details = config.getRefDetails();
        return AdMarkupExtractor.extract(id, ad, details.getKey(), details.getMd());
    }

    public final void extractLandingPage(@NonNull ReflectionResult<String> admResult, @NonNull Object ad) {
        try {
            RefStringConfigAdNetworksDetails details = config.getLandingDetails();

            if (admResult.getKey() == null || admResult.getKey().isEmpty()) {
                admResult = fetchAdMarkup(ReflectionId.UNCACHEABLE, ad);
                if (admResult == null) return;
            }
            Object invokeView = admResult.invoke(ad, details.getMd());
            if (invokeView != null) {
                String adContent = invokeView.toString();
                if (!adContent.isEmpty()) {
                    Pattern pattern = Pattern.compile(details.getReg());
                    Matcher matcher = pattern.matcher(adContent);
                    if (matcher.find()) {
                        landingPage = matcher.group();
                        landingPage = landingPage.substring(0, landingPage.length() - 1);
                        landingPage = landingPage.replace("link=", "");
                    }
                }
            }

        } catch (Exception e) {
            //Do Nothing
        }
    }

    @Override
    public void clearAdView() {}

}
