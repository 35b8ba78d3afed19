/*
 * Interstitial variant of AdFormatAdapter that passes the raw JSON with the key "interstitial".
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialFormatAdapter extends AdFormatAdapter {

    public InterstitialFormatAdapter(@Nullable JSONObject rawJson) {
        super(rawJson, "interstitial");
    }

}
