/*
 * Interstitial config identified by the IronSource interstitial reflection id. It takes the
 * "interstitial" object of the raw JSON as its rawConfig, then parses that object's "raw" entry
 * into string-based details with Gson.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends AdConfigBase {

    public RefStringConfigAdNetworksDetails configDetails;

    public IronSourceInterstitialConfig(@Nullable JSONObject rawJson) {
        super(ReflectionId.IRONSOURCE_INTERSTITIAL_CID, null, null);
        // The "interstitial" object replaces rawConfig only when it is present. Otherwise
        // rawConfig keeps whatever the base constructor set, and parseRawConfig reads from that.
        if (rawJson != null && rawJson.optJSONObject("interstitial") != null) {
            rawConfig = rawJson.optJSONObject("interstitial");
        }

        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        // Runs after the base parse, so configDetails stays null until parseAll has run.
        parseRawConfig();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getConfigDetails() {
        return configDetails;
    }

    /**
     * A missing "raw" object yields an empty default details object, so getConfigDetails is
     * non-null after parsing.
     */
    public final void parseRawConfig() {
        JSONObject json = rawConfig.optJSONObject("raw");
        if (json == null) {
            configDetails = new RefStringConfigAdNetworksDetails();
            return;
        }
        configDetails = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
