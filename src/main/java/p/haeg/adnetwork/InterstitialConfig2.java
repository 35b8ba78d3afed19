/*
 * Network config for interstitials; passes the JSON and the label "interstitial" to
 * AdNetworkConfig3.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialConfig2 extends AdNetworkConfig3 {
    public InterstitialConfig2(@Nullable JSONObject jsonData) {
        super(jsonData, "interstitial");
    }
}
