/*
 * Reads the "rewarded" section of a configuration into an "adview" generic details object and a
 * "data" JSON details object, after the base class has received the full configuration and the
 * same key. A missing section or key gives default-constructed objects, so both getters return
 * non-null values after construction.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig2 extends PlayerConfigMap {

    public final Gson gson = new GsonBuilder().create();

    public JSONObject rewardedJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails adViewConfig;

    public RefJsonConfigAdNetworksDetails dataConfig;


    public RewardedConfig2(JSONObject config) {
        // The base class receives the whole configuration together with the section name.
        super(config, "rewarded");
        // A "rewarded" value that is not an object is skipped, leaving the empty default.
        if (config != null && config.optJSONObject("rewarded") != null) {
            rewardedJson = config.optJSONObject("rewarded");
        }
        loadAll();
    }

    public @NonNull
    RefGenericConfigAdNetworksDetails getAdView() {
        return adViewConfig;
    }

    public @NonNull
    RefJsonConfigAdNetworksDetails getData() {
        return dataConfig;
    }

    public final void loadAdView() {
        // Reads the "adview" key. A missing key or a non-object value gives a default object, and
        // otherwise Gson deserialises the object's JSON text.
        JSONObject obj = rewardedJson.optJSONObject("adview");
        if (obj == null) {
            adViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        adViewConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadData() {
        // Reads the "data" key into the JSON-backed details type, falling back to a default object
        // in the same way.
        JSONObject obj = rewardedJson.optJSONObject("data");
        if (obj == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(obj.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadAll() {
        // The two loads write separate fields, so their order does not affect the result.
        loadData();
        loadAdView();
    }
}
