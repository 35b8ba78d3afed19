/*
 * Reads the interstitial section of an ad-network configuration. After the base class has loaded
 * it, the optional "adap" object is turned into RefStringConfigAdNetworksDetails using the
 * inherited Gson. A missing "adap" object yields an empty details instance, so getDetails returns
 * a non-null value once loadAll has run.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig7 extends AdNetworkConfig11 {

    public RefStringConfigAdNetworksDetails adNetworkDetails;

    @NonNull
    public RefStringConfigAdNetworksDetails getDetails() {
        return adNetworkDetails;
    }

    public InterstitialConfig7(@Nullable JSONObject rawAdNetworkJsonData) {
        super(rawAdNetworkJsonData, "interstitial");
    }

    public final void parseDetails() {
        JSONObject adapDetails = details.optJSONObject("adap");
        if (adapDetails == null) {
            adNetworkDetails = new RefStringConfigAdNetworksDetails();
            return;
        }
        // Gson maps the object's JSON text onto the details class field by field.
        adNetworkDetails = gson.fromJson(adapDetails.toString(), RefStringConfigAdNetworksDetails.class);
    }

    @Override
    public void loadAll() {
        super.loadAll();
        // Runs after the base load so details is already populated.
        parseDetails();
    }
}
