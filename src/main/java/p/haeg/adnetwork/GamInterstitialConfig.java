/*
 * Builds a GAM interstitial config from the interstitial section of a JSON object. After the base
 * parsing, it fills the tag details and the generic object details with Gson, and uses empty
 * defaults for missing sections.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamInterstitialConfig extends AdConfigBase {
    public RefGenericConfigAdNetworksDetails genericConfig;

    public GamInterstitialConfig(@Nullable JSONObject configJson) {
        super(ReflectionId.GAM_INTERSTITIAL_CID, null, null);
        // rawConfig is set only when the section is an object, so the parsers below can read it
        // unconditionally.
        if (configJson != null && configJson.optJSONObject("interstitial") != null) {
            rawConfig = configJson.optJSONObject("interstitial");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        // Tag parsing runs after the base parsing and before the generic parsing.
        parseTagConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseGenericConfig() {
        JSONObject jsonObj = rawConfig.optJSONObject("obj");
        // A missing or non-object obj section yields an empty instance instead of null.
        if (jsonObj == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }

        // Gson maps the section's JSON text onto the details class and ignores keys the class
        // lacks.
        genericConfig = gson.fromJson(jsonObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseTagConfig() {
        JSONObject tagConfig = rawConfig.optJSONObject("tag");
        // Same fallback for tag: jsonConfig gets an empty instance rather than null.
        if (tagConfig == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }

        jsonConfig = gson.fromJson(tagConfig.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
