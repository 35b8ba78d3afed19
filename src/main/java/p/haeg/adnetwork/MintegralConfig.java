package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Mintegral interstitial config, read from the "interstitial" section: besides the raw details,
 * where the video handler ("video_handler") and the LevelPlay ad object ("levelplay_obj") sit.
 */
public class MintegralConfig extends RawConfig {
    public RefGenericConfigAdNetworksDetails videoHandlerDetails;
    public RefGenericConfigAdNetworksDetails levelPlayObjectDetails;

    public MintegralConfig(@Nullable JSONObject json) {
        super("interstitial", json);
    }

    @Override
    public void init() {
        // The base sections are parsed before the two extra ones.
        super.init();
        videoHandlerDetails = parseDetails("video_handler");
        levelPlayObjectDetails = parseDetails("levelplay_obj");
    }

    public RefGenericConfigAdNetworksDetails getVideoHandlerDetails() {
        return videoHandlerDetails;
    }

    /** Null when the section has no LevelPlay object, so the caller's default depth applies. */
    @Nullable
    public RefGenericConfigAdNetworksDetails getLevelPlayObjectDetails() {
        return rawJson.has("levelplay_obj") ? levelPlayObjectDetails : null;
    }

    private RefGenericConfigAdNetworksDetails parseDetails(String key) {
        JSONObject json = rawJson.optJSONObject(key);
        // A missing key gives an empty details object, never null. This is why
        // getLevelPlayObjectDetails checks the key itself.
        return json == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
