/*
 * Builds the GAM banner configuration from the "banner" object of a config JSON. Its "tag" entry
 * is deserialised into jsonConfig and its "obj" entry into objConfig, both with Gson. An absent or
 * non-object entry yields a default-constructed details object instead.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamBannerConfig extends AdConfigBase {

    public RefGenericConfigAdNetworksDetails objConfig;

    public GamBannerConfig(@Nullable JSONObject configJson) {
        super(ReflectionId.GAM_BANNER_CID, null, null);
        // When the JSON is null or has no "banner" object, rawConfig keeps the value the base
        // constructor gave it, and both parsers then read from that.
        if (configJson != null && configJson.optJSONObject("banner") != null) {
            this.rawConfig = configJson.optJSONObject("banner");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        // The base parse runs first, then the "tag" parse, then the "obj" parse.
        super.parseAll();
        parseJsonConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return objConfig;
    }

    public final void parseGenericConfig() {
        // A missing "obj" gives an empty details object, so getGenericConfig returns a non-null
        // value once construction has finished.
        JSONObject currentConfig = rawConfig.optJSONObject("obj");
        if (currentConfig == null) {
            objConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            objConfig = gson.fromJson(currentConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseJsonConfig() {
        JSONObject currentConfig = rawConfig.optJSONObject("tag");
        if (currentConfig == null) {
            this.jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.jsonConfig = gson.fromJson(currentConfig.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
