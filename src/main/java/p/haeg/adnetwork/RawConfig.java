/*
 * Base for ad-network configs. It keeps the JSON object stored under the given format key and
 * parses its optional "raw" object into details with Gson. The constructor calls init, which
 * subclasses may override, after the base constructor and the rawJson setup. Details are therefore
 * set before construction finishes, unless an override skips parseRawDetails.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class RawConfig extends PlayerConfigMap {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts as an empty object so that parseRawDetails works when the input or the format section
     * is missing.
     */
    public JSONObject rawJson = new JSONObject();
    public RefStringConfigAdNetworksDetails details;

    public @NonNull RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }

    public RawConfig(@NonNull String adFormat, @Nullable JSONObject rawAdNetworkJsonData) {
        super(rawAdNetworkJsonData, adFormat);
        if (rawAdNetworkJsonData != null && rawAdNetworkJsonData.optJSONObject(adFormat) != null) {
                rawJson = rawAdNetworkJsonData.optJSONObject(adFormat);
        }
        init();
    }

    public void init() {
        parseRawDetails();
    }


    public final void parseRawDetails() {
        JSONObject rawDetails = rawJson.optJSONObject("raw");
        // A missing "raw" object yields empty details rather than null.
        if (rawDetails == null) {
            details = new RefStringConfigAdNetworksDetails();
            return;
        }
        details = gson.fromJson(rawDetails.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
