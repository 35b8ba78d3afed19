/*
 * Holds one ad's identity and markup as mutable fields and turns them into request JSON. buildJson
 * writes the shared envelope (request and session ids, versions, bundle, flags), adds each
 * identity field only when it is set, and puts caller data under a chosen key. buildRequestBody
 * wraps the markup into a "content" object on top of that, and getPlacement falls back to
 * buildJson when no placement is set. The copy constructors chain: the single-owner copy takes
 * identity plus additional data, and the impression copy adds the markup under a new impression
 * id.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.UUID;

/**
 * What the SDK sends about one ad (or about itself) to its servers: the ad's identity, its markup
 * (html, tag, content), the report type and error, and the common request fields buildJson adds.
 */
public class AdParams {
    /**
     * Each instance starts with a fresh random id; the copy constructors overwrite it with the
     * owner's, so every copy of one ad sends the same requestId.
     */
    @NonNull
    public String requestId = UUID.randomUUID().toString();
    /**
     * Fixed at construction; getPlacement passes it as the isHtml flag of its fallback JSON, and
     * the copy constructors always set it to false whatever the owner holds.
     */
    private final boolean htmlString;
    @Nullable private String placementId;
    @Nullable private AdSdk adSdk;
    @Nullable private AdSdk mediationSdk;
    @Nullable private AdFormat adFormat;
    @Nullable private AdFormat adType;
    @Nullable private String adUnitId;
    @Nullable private String adName;
    @Nullable private String type;
    @Nullable private String name;
    /**
     * Sent as the enum constant's name, while networks and formats are sent as ids.
     */
    @Nullable private ErrorCode errorCode;
    @Nullable private String extraInfo;
    @Nullable private String impressionUuid;
    @Nullable private String creativeId;
    @Nullable private String html;
    @Nullable private String tag;
    @Nullable private JSONObject content;
    @Nullable private String url;
    @Nullable private String loadTag;
    @Nullable private String adNetworkKey;
    /**
     * enrichedData and blockItem are written by neither builder; reset clears them along with the
     * markup.
     */
    @Nullable private Object enrichedData;
    @Nullable private BlockItem blockItem;
    @Nullable private JSONObject placement;
    @Nullable private JSONObject additionalData;
    @Nullable private JSONObject revenueData;
    @Nullable private String instanceId;
    @Nullable private NativeAdType formatType;
    @Nullable private String adView;
    @Nullable private HeaderBiddingProperties headerBidding;
    /**
     * Sent as a JSON array under the content's "urls" key; an empty set gives an empty array.
     */
    @Nullable private Set<String> payload;

    public AdParams(boolean htmlString) {
        this.htmlString = htmlString;
    }

    /**
     * Chains to AdParams(false), so params built this way have htmlString false.
     */
    public AdParams(@Nullable String placementId, @Nullable AdSdk adSdk) {
        this(false);
        this.placementId = placementId;
        this.adSdk = adSdk;
    }

    /** A copy of the owner's identity, with the given JSON as its additional data. */
    public AdParams(@NonNull AdParams owner, @Nullable JSONObject additionalData) {
        // Copies identity only: the owner's type, name, error code, extra info, markup, url, load
        // tag, network key, enriched data, block item, revenue and payload are not taken here.
        this(owner.placementId, owner.adSdk);
        // Replaces the random id just generated, so the copy reports under the owner's request id.
        requestId = owner.requestId;
        mediationSdk = owner.mediationSdk;
        adFormat = owner.adFormat;
        adType = owner.adType;
        adUnitId = owner.adUnitId;
        adName = owner.adName;
        creativeId = owner.creativeId;
        impressionUuid = owner.impressionUuid;
        // placement and headerBidding are the same objects as the owner's, so a later change to
        // the owner's placement JSON shows in the copy too.
        placement = owner.placement;
        instanceId = owner.instanceId;
        formatType = owner.formatType;
        adView = owner.adView;
        headerBidding = owner.headerBidding;
        this.additionalData = additionalData;
    }

    /** A copy of the owner's identity and additional data (AdViewController.pause). */
    public AdParams(@NonNull AdParams owner) {
        // The argument's static type is JSONObject, which picks the (AdParams, JSONObject)
        // constructor; a literal null there would be ambiguous with the (AdParams, String) one.
        this(owner, owner.additionalData);
    }

    /** A copy of the owner with its markup, under the given impression id (one report's own params). */
    public AdParams(@NonNull AdParams owner, @Nullable String impressionUuid) {
        this(owner);
        // Replaces the impression id copied from the owner, even when the new one is null.
        this.impressionUuid = impressionUuid;
        html = owner.html;
        tag = owner.tag;
        content = owner.content;
        url = owner.url;
        loadTag = owner.loadTag;
        revenueData = owner.revenueData;
        // Markup, url, load tag, revenue and payload are now shared with the owner; type, name,
        // error code, extra info, network key, enriched data and block item still are not copied.
        payload = owner.payload;
    }

    /**
     * The common request body: request and session ids, SDK and app versions, the report flags and
     * the ad's identity, with data under key.
     */
    @NonNull
    public JSONObject buildJson(boolean isBlock, boolean isSample, boolean isHtml, @NonNull String key, @Nullable JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestId", requestId);
        // GlobalParams is read each time a body is built, so the body carries the session and app
        // values current at that moment.
        json.put("sessionId", GlobalParams.INSTANCE.getSessionUuid().toString());
        json.put("sdkVersion", "2.31.1");
        json.put("appVersion", GlobalParams.INSTANCE.getAppVersionName());
        json.put("bundle", GlobalParams.INSTANCE.getPackageName());
        json.put("isBlock", isBlock);
        json.put("isSample", isSample);
        json.put("isHtml", isHtml);
        // Optional keys appear only when their field is set. For example, with just adSdk and
        // adUnitId set, the object holds the eight envelope keys plus adNetwork and adUnitId, ten
        // in all.
        if (type != null) json.put("type", type);
        if (name != null) json.put("name", name);
        if (errorCode != null) json.put("errorCode", errorCode.name());
        if (extraInfo != null) json.put("extraInfo", extraInfo);
        if (adSdk != null) json.put("adNetwork", adSdk.getId());
        if (mediationSdk != null) json.put("mediation", mediationSdk.getId());
        if (adFormat != null) json.put("adFormat", adFormat.getId());
        if (adType != null) json.put("adType", adType.getId());
        if (adUnitId != null) json.put("adUnitId", adUnitId);
        if (placementId != null) json.put("placementId", placementId);
        if (creativeId != null) json.put("creativeId", creativeId);
        // The server keys differ from the field names here: impressionUuid goes as impressionId,
        // and adView goes as adId.
        if (impressionUuid != null) json.put("impressionId", impressionUuid);
        if (placement != null) json.put("placement", placement);
        if (instanceId != null) json.put("instanceId", instanceId);
        if (formatType != null) json.put("formatType", formatType.getTypeId());
        if (adView != null) json.put("adId", adView);
        // Header bidding becomes a nested object with five keys; org.json's put with a null value
        // removes the key, so a null bidder or vendor name is simply left out.
        if (headerBidding != null) json.put("headerBidding", new JSONObject().put("bidder", headerBidding.getBiddingName())
                .put("vendor", headerBidding.getVendorName()).put("cpm", headerBidding.getCpm())
                .put("currency", headerBidding.getCurrency()).put("creativeId", headerBidding.getCreativeId()));
        if (additionalData != null) json.put("additionalData", additionalData);
        // Caller data is added last, so a key equal to an earlier one, such as "placement",
        // replaces that entry.
        if (data != null) json.put(key, data);
        return json;
    }

    /** The report body; the ad's markup goes with it for an HTML report. */
    @Nullable
    public JSONObject buildRequestBody(boolean isBlock, boolean isSample, boolean isHtmlRequest) {
        try {
            JSONObject content = new JSONObject();
            if (isHtmlRequest) {
                // For an HTML report both keys are put; a null html or tag leaves its key absent,
                // because org.json drops null values.
                content.put("html", html);
                content.put("tag", tag);
            }
            // url, urls, json and revenue are added whether or not the request is HTML.
            if (url != null) content.put("url", url);
            if (payload != null) content.put("urls", new JSONArray(payload));
            if (this.content != null) content.put("json", this.content);
            if (revenueData != null) content.put("revenue", revenueData);
            // The content object is always passed, so even with nothing set the body carries an
            // empty content object.
            return buildJson(isBlock, isSample, isHtmlRequest, "content", content);
        } catch (JSONException e) {
            // A JSON failure is logged and null is returned, so callers must handle a missing
            // body.
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Clears markup and block state; url, load tag, payload, revenue and all identity fields stay.
     */
    public void reset() {
        html = null;
        tag = null;
        content = null;
        enrichedData = null;
        blockItem = null;
    }

    public boolean isHtmlString() { return htmlString; }
    /**
     * getErrorPayload and getAdditionalData return the same field.
     */
    public JSONObject getErrorPayload() { return additionalData; }
    public JSONObject getAdditionalData() { return additionalData; }
    public void setAdditionalData(@Nullable JSONObject additionalData) { this.additionalData = additionalData; }
    /** The placement an impression posts: the one set, else the ad's identity as buildJson gives it. */
    public JSONObject getPlacement() {
        try {
            // The fallback is built with no data and a null placement on this branch, so it holds
            // the envelope plus identity; it is rebuilt on each call and not stored.
            return placement != null ? placement : buildJson(false, false, htmlString, "placement", null);
        } catch (JSONException e) {
            ErrorLogger.log(e);
            // On a JSON failure the error is logged and the placement is null.
            return null;
        }
    }
    public void setPlacement(@Nullable JSONObject placement) { this.placement = placement; }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(@Nullable String placementId) { this.placementId = placementId; }
    /**
     * getAdNetwork and getAdSdk both return the same adSdk field.
     */
    public AdSdk getAdNetwork() { return adSdk; }
    public AdSdk getAdSdk() { return adSdk; }
    public void setAdSdk(@Nullable AdSdk adSdk) { this.adSdk = adSdk; }
    public AdSdk getMediationSdk() { return mediationSdk; }
    public void setMediationSdk(@Nullable AdSdk mediationSdk) { this.mediationSdk = mediationSdk; }
    public AdFormat getAdFormat() { return adFormat; }
    public void setAdFormat(@Nullable AdFormat adFormat) { this.adFormat = adFormat; }
    /** The format the ad's data is read as (NATIVE for a mediated network's ad), beside the format it shows in. */
    public AdFormat getAdType() { return adType; }
    public void setAdType(@Nullable AdFormat adType) { this.adType = adType; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(@Nullable String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdName() { return adName; }
    public void setAdName(@Nullable String adName) { this.adName = adName; }
    public String getType() { return type; }
    public void setType(@Nullable String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(@Nullable String name) { this.name = name; }
    public ErrorCode getErrorCode() { return errorCode; }
    public void setErrorCode(@Nullable ErrorCode errorCode) { this.errorCode = errorCode; }
    /**
     * Copies made after this call take the new id, since each copy constructor reads the owner's
     * requestId.
     */
    public void setRequestId(@NonNull String requestId) { this.requestId = requestId; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(@Nullable String extraInfo) { this.extraInfo = extraInfo; }
    public String getImpressionUuid() { return impressionUuid; }
    /** A new impression of this ad: it gets its own impression id. */
    public void markImpressed() { impressionUuid = UUID.randomUUID().toString(); }
    public void setImpressionUuid(@Nullable String impressionUuid) { this.impressionUuid = impressionUuid; }
    public String getCreativeId() { return creativeId; }
    public void setCreativeId(@Nullable String creativeId) { this.creativeId = creativeId; }
    public String getHtml() { return html; }
    public void setHtml(@Nullable String html) { this.html = html; }
    public String getTag() { return tag; }
    public void setTag(@Nullable String tag) { this.tag = tag; }
    public JSONObject getContent() { return content; }
    public void setContent(@Nullable JSONObject content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(@Nullable String url) { this.url = url; }
    public String getLoadTag() { return loadTag; }
    public void setLoadTag(@Nullable String loadTag) { this.loadTag = loadTag; }
    public String getAdNetworkKey() { return adNetworkKey; }
    public void setAdNetworkKey(@Nullable String adNetworkKey) { this.adNetworkKey = adNetworkKey; }
    public Object getEnrichedData() { return enrichedData; }
    public void setEnrichedData(@Nullable Object enrichedData) { this.enrichedData = enrichedData; }
    public BlockItem getBlockItem() { return blockItem; }
    public void setBlockItem(@Nullable BlockItem blockItem) { this.blockItem = blockItem; }
    public JSONObject getRevenueData() { return revenueData; }
    public void setRevenueData(@Nullable JSONObject revenueData) { this.revenueData = revenueData; }
    public String getInstanceId() { return instanceId; }
    public void setInstanceId(@Nullable String instanceId) { this.instanceId = instanceId; }
    public NativeAdType getFormatType() { return formatType; }
    public void setFormatType(@Nullable NativeAdType formatType) { this.formatType = formatType; }
    public String getAdView() { return adView; }
    public void setAdView(@Nullable String adView) { this.adView = adView; }
    public HeaderBiddingProperties getHeaderBidding() { return headerBidding; }
    public void setHeaderBidding(@Nullable HeaderBiddingProperties headerBidding) { this.headerBidding = headerBidding; }
    public Set<String> getPayload() { return payload; }
    public void setPayload(@Nullable Set<String> payload) { this.payload = payload; }
}
