/*
 * Turns Google Mobile Ads native ad objects into flat JSON. extractAdViewData picks the path by
 * runtime type: a NativeAd is mapped to fixed fields, a NativeCustomFormatAd to entries per asset
 * name, and anything else yields null. extractAdData does no conversion; it returns the holder's
 * data only when that data is already a JSONObject.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonExtractor implements AdDataExtractor {

    @Override
    @Nullable
    public JSONObject extractAdViewData(@NonNull Object adObject) throws JSONException {
        if (adObject instanceof NativeAd) {
            return nativeAdToJson((NativeAd) adObject);
        } else if (adObject instanceof NativeCustomFormatAd) {
            return customAdToJson((NativeCustomFormatAd) adObject);
        } else {
            return null;
        }
    }

    @Override
    public @Nullable JSONObject extractAdData(@NonNull Object responseObj, AdViewHolder<?> holder) {
        return holder.getData() instanceof JSONObject ? (JSONObject) holder.getData() : null;
    }

    public final JSONObject nativeAdToJson(@NonNull NativeAd nativeAd) throws JSONException {
        JSONObject formatData = new JSONObject();
        // With org.json, putting a null value removes the key. So a missing icon, or any null
        // field below, is simply absent from the result.
        formatData.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
        formatData.put("advertiser", nativeAd.getAdvertiser());
        formatData.put("body", nativeAd.getBody());
        formatData.put("callToActionText", nativeAd.getCallToAction());
        formatData.put("headline", nativeAd.getHeadline());
        formatData.put("price", nativeAd.getPrice());
        formatData.put("starRating", nativeAd.getStarRating());
        formatData.put("store", nativeAd.getStore());
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images != null) {
            // Images are keyed by their index as a string. For example, two images add keys "0"
            // and "1" next to the named fields.
            for (int i = 0; i < images.size(); i++) {
                formatData.put(String.valueOf(i), images.get(i).getUri());
            }
        }
        return formatData;
    }

    public final JSONObject customAdToJson(NativeCustomFormatAd nativeCustomFormatAd) throws JSONException {
        JSONObject customAdJson = new JSONObject();

        List<String> assetNames = nativeCustomFormatAd.getAvailableAssetNames();
        for (int i = 0; i < assetNames.size(); i++) {
            // Each asset gets a "_text" entry, plus an "_image" entry when it has an image. For
            // example, asset "title" yields "title_text" and possibly "title_image".
            customAdJson.put(assetNames.get(i) + "_text", nativeCustomFormatAd.getText(assetNames.get(i)));
            NativeAd.Image image = nativeCustomFormatAd.getImage(assetNames.get(i));
            if (image != null) {
                customAdJson.put(assetNames.get(i) + "_image", image.getUri());
            }
        }
        return customAdJson;
    }
}
