/*
 * Takes the "native" object from a JSON config and parses its "data" child with Gson into a
 * RefJsonConfigAdNetworksDetails. It falls back to a default instance when either level is
 * missing, so getConfig() returns a value after construction.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NativeConfigHolder {
    public final Gson gson = new GsonBuilder().create();

    public JSONObject nativeData = new JSONObject();
    public RefJsonConfigAdNetworksDetails config;

    public NativeConfigHolder(JSONObject json) {
        if (json != null && json.has("native")) {
            // optJSONObject returns null when "native" is not an object; nativeData then stays
            // empty.
            JSONObject nativeObject = json.optJSONObject("native");
            if (nativeObject != null) {
                nativeData = nativeObject;
            }
        }
        parseConfig();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getConfig() {
        return config;
    }

    /**
     * Example: {"native":{"data":{...}}} parses the inner object, while {"native":5} leaves
     * nativeData empty and yields a default config.
     */
    public final void parseConfig() {
        JSONObject data = nativeData.optJSONObject("data");
        if (data != null) {
            config = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);

        } else {
            config = new RefJsonConfigAdNetworksDetails();
        }
    }
}
