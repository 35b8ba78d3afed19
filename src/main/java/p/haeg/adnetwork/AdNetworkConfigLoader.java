/*
 * Reads one ad network's section from a root JSON config and turns its "wv" and "data" sub-objects
 * into two typed config objects with Gson. The constructor selects the section by key and then
 * calls loadConfigs, so both getters have a value once construction finishes. A missing sub-object
 * yields a default-constructed config instead of null.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfigLoader {

    public final Gson gson = new GsonBuilder().create();
    public RefStringConfigAdNetworksDetails stringConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;
    /**
     * Starts as an empty object so the load methods can call optJSONObject without a null check
     * when rootConfigs is null or the key is absent.
     */
    public JSONObject rootJson = new JSONObject();

    public AdNetworkConfigLoader(JSONObject rootConfigs, String adNetworkKey) {
        if (rootConfigs != null && rootConfigs.optJSONObject(adNetworkKey) != null) {
            // optJSONObject returns null when the value is not an object; such a value is skipped
            // so rootJson stays an empty object.
            rootJson = rootConfigs.optJSONObject(adNetworkKey);
        }
        // Must run after rootJson is chosen, because both loaders read from it.
        loadConfigs();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getStringConfig() {
        return stringConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void loadStringConfig() {
        JSONObject dataJson = rootJson.optJSONObject("data");
        if (dataJson == null) {
            this.stringConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // The object is serialized back to text because Gson parses the JSON string, not the
        // org.json object.
        this.stringConfig = gson.fromJson(dataJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public void loadConfigs() {
        // The two loads are independent and each replaces its own field.
        loadGenericConfig();
        loadStringConfig();
    }

    public final void loadGenericConfig() {
        JSONObject genericJson = rootJson.optJSONObject("wv");
        if (genericJson == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.genericConfig = gson.fromJson(genericJson.toString(), RefGenericConfigAdNetworksDetails.class);

    }

}
