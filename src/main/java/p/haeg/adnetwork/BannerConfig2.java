/*
 * Banner configuration built on RawConfig with the key "banner"; its init additionally parses the
 * "wv" object of rawJson into web-view details with Gson.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig2 extends RawConfig {
    public RefGenericConfigAdNetworksDetails webViewConfig;

    public BannerConfig2(@Nullable JSONObject rawJson) {
        super("banner", rawJson);
    }

    @Override
    public void init() {
        super.init();
        // Parsed after the base init, so webViewConfig is null until init has run.
        parseWebViewConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * A missing "wv" object yields an empty default details object, so getWebViewConfig returns a
     * non-null value after init.
     */
    public void parseWebViewConfig() {
        JSONObject json = rawJson.optJSONObject("wv");
        if (json == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
