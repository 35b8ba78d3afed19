/*
 * Turns Facebook Audience Network native ads into JSONObjects of their display fields.
 * extractAdViewData checks the runtime type: a NativeAd gets the base fields plus its creative
 * type, another NativeAdBase gets only the base fields, and any other object gives null.
 * extractAdData does not read the ad; it returns the holder's data when that is already a
 * JSONObject.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNativeJsonMapper implements AdDataExtractor {

    @Nullable
    @Override
    public JSONObject extractAdViewData(@NonNull Object ad) throws JSONException {
        // NativeAd is checked first because it is a subclass of NativeAdBase; in the other order
        // every NativeAd would lose its creative type.
        if (ad instanceof NativeAd) {
            return toJsonNativeAd((NativeAd) ad);
        } else if (ad instanceof NativeAdBase) {
            return toJsonBase((NativeAdBase) ad);
        }
        return null;
    }

    public final JSONObject toJsonNativeAd(@NonNull NativeAd adData) throws JSONException {
        // Starts from the base fields and adds one key, so both outputs share the same base keys.
        JSONObject json = toJsonBase(adData);
        json.put("creativeType", adData.getAdCreativeType());
        return json;
    }

    public final JSONObject toJsonBase(NativeAdBase adData) throws JSONException {
        JSONObject json = new JSONObject();
        // Image fields store only their URL. In org.json, putting null removes the key, so an
        // absent icon, image or text leaves its key out of the result.
        json.put("icon", adData.getAdIcon() != null ? adData.getAdIcon().getUrl() : null);
        json.put("advertiser", adData.getAdvertiserName());
        json.put("body", adData.getAdBodyText());
        json.put("untrimmedBodyText", adData.getAdUntrimmedBodyText());
        json.put("callToActionText", adData.getAdCallToAction());
        json.put("headline", adData.getAdHeadline());
        json.put("starRating", adData.getAdStarRating());
        json.put("choicesIcon", adData.getAdChoicesIcon() != null ? adData.getAdChoicesIcon().getUrl() : null);
        json.put("choicesImageUrl", adData.getAdChoicesImageUrl());
        json.put("choicesLinkUrl", adData.getAdChoicesLinkUrl());
        json.put("choicesText", adData.getAdChoicesText());
        json.put("coverImage", adData.getAdCoverImage() != null ? adData.getAdCoverImage().getUrl() : null);
        json.put("linkDescription", adData.getAdLinkDescription());
        json.put("socialContext", adData.getAdSocialContext());
        json.put("translation", adData.getAdTranslation());
        json.put("promotedTranslation", adData.getPromotedTranslation());
        json.put("sponsoredTranslation", adData.getSponsoredTranslation());
        return json;
    }

    @Nullable
    @Override
    public JSONObject extractAdData(@NonNull Object adRef, AdViewHolder<?> adHolder) {
        // The ad argument is ignored; any holder data that is not a JSONObject gives null.
        if (adHolder.getData() instanceof JSONObject) {
            return (JSONObject) adHolder.getData();
        } else {
            return null;
        }

    }

}
