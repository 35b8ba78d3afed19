/*
 * Parses the rewarded-format config JSON. After the base init it reads two optional sections,
 * "max_adview" and "wv", into details objects using the shared Gson instance.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MintegralRewardedAdapter extends RawConfig {

    public RefGenericConfigAdNetworksDetails maxAdViewDetails;
    public RefGenericConfigAdNetworksDetails webViewDetails;

    public MintegralRewardedAdapter(@Nullable JSONObject json) {
        super("rewarded", json);
    }

    @Override
    public void init() {
        super.init();
        // Until init runs, both details fields are null.
        parseMaxAdViewDetails();
        parseWebViewDetails();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdViewDetails() {
        return maxAdViewDetails;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public final void parseMaxAdViewDetails() {
        JSONObject maxAdViewJson = rawJson.optJSONObject("max_adview");
        // A missing or non-object section yields empty details, so the getters return non-null
        // values after init.
        if (maxAdViewJson == null) {
            maxAdViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdViewDetails = gson.fromJson(maxAdViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWebViewDetails() {
        JSONObject webViewJson = rawJson.optJSONObject("wv");
        if (webViewJson == null) {
            webViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewDetails = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
