package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Mintegral interstitial config, read from the "interstitial" section.
 */
public class MintegralConfig extends RawConfig {
    public MintegralConfig(@Nullable JSONObject json) {
        super("interstitial", json);
    }
}
