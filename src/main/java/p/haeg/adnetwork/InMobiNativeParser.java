/*
 * Builds JSON metadata for native ads: one method copies five text fields from an InMobiNative,
 * and the other passes on the holder's data when it is already JSON.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeParser implements AdDataExtractor {

    @Nullable
    @Override
    public JSONObject extractAdViewData(@NonNull Object instance) throws JSONException {
        JSONObject json = new JSONObject();
        // Any other instance type gives an empty object, not null. A getter returning null leaves
        // its key out, because JSONObject.put with a null value removes the key.
        if (instance instanceof InMobiNative) {
            InMobiNative ad = (InMobiNative) instance;
            json.put("ctaText", ad.getAdCtaText());
            json.put("description", ad.getAdDescription());
            json.put("iconUrl", ad.getAdIconUrl());
            json.put("landingPage", ad.getAdLandingPageUrl());
            json.put("title", ad.getAdTitle());
        }
        return json;
    }

    @Nullable
    @Override
    public JSONObject extractAdData(@NonNull Object obj, AdViewHolder<?> data) {
        // Returns null when the holder's data is null or not JSON; obj is not read.
        if (data.getData() instanceof JSONObject) {
            return (JSONObject) data.getData();
        }
        return null;
    }
}
