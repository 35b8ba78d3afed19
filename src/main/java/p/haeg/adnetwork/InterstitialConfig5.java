package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Interstitial configuration taken from the "interstitial" key.
 */
public class InterstitialConfig5 extends AdFormatAdapter {

    public InterstitialConfig5(@Nullable JSONObject rawJson) {
        super(rawJson, "interstitial");
    }

}
