/*
 * Builds the native-ad part of an AdMob configuration from JSON. The constructor narrows the input
 * to its "native" object when there is one. parseAll then reads the inherited settings, maps the
 * "data" object into nativeDetails, reads the mediation type from "nt_obj.md" and reads the ad
 * type from "type". Missing keys keep the defaults: 2 for the mediation type, 1 for the ad type,
 * and an empty details object.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobNativeConfig extends AdConfigBase {

    public int mediationType = 2;
    public int adType = 1;
    public RefJsonConfigAdNetworksDetails nativeDetails;

    public AdMobNativeConfig(@Nullable JSONObject json) {
        super(ReflectionId.ADMOB_NATIVE_CID, null, null);
        if (json != null && json.optJSONObject("native") != null) {
            rawConfig = json.optJSONObject("native");
        }
        // parseAll runs only after rawConfig has been chosen, so each reader below sees the
        // "native" sub-object when the input has one.
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseNativeDetails();
        readMediationType();
        readAdType();
    }

    public final void readMediationType() {
        JSONObject rawNativeObject = rawConfig.optJSONObject("nt_obj");
        if (rawNativeObject != null) {
            // For example, {"nt_obj":{}} has no "md", so mediationType becomes 2. With no "nt_obj"
            // at all, the field keeps whatever value it already had.
            mediationType = rawNativeObject.optInt("md", 2);
        }
    }

    public final void parseNativeDetails() {
        JSONObject detailsJson = rawConfig.optJSONObject("data");
        if (detailsJson == null) {
            nativeDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            nativeDetails = gson.fromJson(detailsJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void readAdType() {
        if (rawConfig != null) {
            adType = rawConfig.optInt("type", 1);
        }
    }
}
