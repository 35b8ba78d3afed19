/*
 * Extracts creative data for a Unity interstitial served through a mediator, taking it by
 * reflection from the bidding manager's loaded ad. setAdView first reads the server data as JSON
 * holding a URL-encoded "adMarkup" bid response. If that did not switch markupType to JSON, it
 * base64-decodes the server data and reads a "media" object, with parseFallbackData as a last
 * resort. The creative id, markup, bid JSON and creative type end up in fields read by
 * getExtractorName, getAdContentId, getData and getPlatform. When no markup was parsed, the Unity
 * interstitial adapter config, refreshed by initAdapter, supplies the reflection settings.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VastAdLoader extends AdMetaDataExtractor<Object> {

    public final AdSdk sdk;
    public String markup = null;
    public String adContent = null;
    public String creativeId;
    public JSONObject jsonData = null;
    public UnityInterstitialAdapter interstitialAdapter;
    public CreativeType3 creativeType = CreativeType3.HTML;
    /**
     * Starts as MRAID. parseAdMarkup switches it to JSON once a bid response parses, and that
     * makes setAdView skip parseServerData.
     */
    public AdDataType markupType = AdDataType.MRAID;

    public VastAdLoader(AdSdk sdk) {
        this.sdk = sdk;
        initAdapter();
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> weakRef) {
        // Reflection is attempted only when the AdData class is present at runtime; otherwise this
        // does nothing.
        if (ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            try {
                // The AdData is located by reflection inside the bidding manager's currently
                // loaded ad.
                AdData data = ReflectionHelper.extract(AdData.class, BiddingManager.getInstance().getLoadedAd(), Integer.valueOf(3));
                parseAdMarkup(data);
                if (markupType == AdDataType.MRAID) {
                    parseServerData(data);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void clearAdView() {
        // This only refreshes the adapter reference; parsed fields are left as they are.
        initAdapter();
    }

    public final void parseServerData(AdData data) {
        try {
            // The server data is base64-decoded to UTF-8 text before JSON parsing.
            String response = new String(Base64.decode(data.getServerData(), Base64.DEFAULT), StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject media = json.optJSONObject("media");
                if (media != null) {
                    Iterator<String> iterator = media.keys();
                    // Only the first key of "media" is read. An empty media object makes next()
                    // throw, which leads to the fallback below.
                    JSONObject specificJson = media.getJSONObject(iterator.next());
                    creativeId = specificJson.optString("creativeId");
                    // The content field is itself JSON text, and its markup value is URL-decoded.
                    JSONObject content = new JSONObject(specificJson.optString("content"));
                    markup = decodeUrl(content.optString("markup"));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Any failure here, including bad base64 or bad JSON, retries through every AdData
            // found in the loaded ad.
            parseFallbackData();
        }
    }

    @Override
    public String getAdContentId(Object response) {
        // Markup parsed earlier, or cached by a previous call, wins. Otherwise it is extracted by
        // reflection from the response using the adapter config's key, ml and md settings.
        if (!TextUtils.isEmpty(markup)) {
            return markup;
        }
        ReflectionResult<String> bodyReflectionResult = AdMarkupExtractor.extractMarkup(
                ReflectionId.UNITY_INTERSTITIAL_TAG,
                response,
                interstitialAdapter.getConfig().getKey(),
                false,
                interstitialAdapter.getConfig().getMl(),
                interstitialAdapter.getConfig().getActualMd(sdk, AdFormat.INTERSTITIAL)
        );
        if (bodyReflectionResult == null) {
            return null;
        }
        // The config's regex has its first match removed before caching. For example, the regex
        // "^pre" turns "preABC" into "ABC".
        markup = bodyReflectionResult.getValue().replaceFirst(interstitialAdapter.getConfig().getReg(), "");
        return markup;
    }

    @Override
    public @Nullable String getAdSlot() {
        return markup;
    }

    @Override
    public @Nullable String getAdId() {
        return null;
    }

    @NonNull
    @Override
    public CreativeType3 getPlatform() {
        return creativeType;
    }

    @NonNull
    @Override
    public AdDataType getRefType() {
        return markupType;
    }

    @Override
    public @NonNull String getExtractorName() {
        return !TextUtils.isEmpty(creativeId) ? creativeId : "";
    }

    @Override
    public Object getData() {
        // An IRONSOURCE sdk gets the parsed bid JSON; any other sdk gets adContent.
        return sdk == AdSdk.IRONSOURCE ? jsonData : adContent;
    }

    @Override
    public void release() {
        this.adContent = null;
        this.creativeId = null;
        this.jsonData = null;
    }

    public final void parseFallbackData() {
        try {
            Object bidInstance = BiddingManager.getInstance().getLoadedAd();
            if (bidInstance != null) {
                // Each AdData found is tried in order, and later successful parses overwrite
                // creativeId and markup from earlier ones.
                List<AdData> data = ReflectionHelper.getObjectsOrEmpty(AdData.class, bidInstance, 3);
                AdData[] adDataList = data.toArray(new AdData[0]);
                for (AdData adData : adDataList) {
                    String result = adData.getServerData();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            String response = new String(Base64.decode(result, Base64.DEFAULT), StandardCharsets.UTF_8);
                            parseMediaJson(new JSONObject(response));
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void initAdapter() {
        interstitialAdapter = (UnityInterstitialAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }

    public final void parseMediaJson(JSONObject json) {
        try {
            JSONObject media = json.optJSONObject("media");
            // Reads the creative under one fixed key in "media", whereas parseServerData takes the
            // first key.
            JSONObject specificJson = media.optJSONObject("iLtqfqGuavA7Um94er496X");
            creativeId = specificJson.optString("creativeId");
            String content = specificJson.optString("content");

            JSONObject contentJSON = new JSONObject(content);
            markup = decodeUrl(contentJSON.optString("markup"));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void parseAdMarkup(AdData data) {
        try {
            // Here the server data is parsed as JSON directly, with no base64 step. Its "adMarkup"
            // string is URL-decoded into an OpenRTB-style bid response.
            JSONObject json = new JSONObject(data.getServerData());
            String adMarkup = decodeUrl(json.optString("adMarkup", null));
            jsonData = new JSONObject(adMarkup);
            // The first bid of the first seatbid supplies the creative id. A missing level throws
            // before markupType changes.
            JSONObject bidJson = jsonData.optJSONObject("seatbid").optJSONArray("bid").getJSONObject(0);
            creativeId = bidJson.optString("creativeId");
            markupType = AdDataType.JSON;
            checkVideo(bidJson);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void checkVideo(JSONObject bidJson) {
        try {
            JSONObject ext = bidJson.optJSONObject("ext");
            JSONObject videoData = ext.optJSONObject("videoData");
            JSONObject videoSource = videoData.optJSONObject("videoSource");
            // A non-empty ext.videoData.videoSource.videoformat_mp4 marks the creative as video. A
            // missing level is caught, and creativeType stays as it was.
            String videoUrl = videoSource.optString("videoformat_mp4");
            if (!TextUtils.isEmpty(videoUrl)) {
                creativeType = CreativeType3.VIDEO;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final String decodeUrl(String encodedUrl) {
        // Null passes through, and a decoding failure also yields null. Decoding turns %XX escapes
        // into characters and '+' into spaces, so "a%20b+c" becomes "a b c".
        if (encodedUrl == null) {
            return null;
        }
        String markup;
        try {
            markup = URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (Exception e) {
            markup = null;
        }
        return markup;
    }

}
