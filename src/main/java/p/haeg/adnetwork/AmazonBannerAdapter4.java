/*
 * Reads three optional sections from the banner configuration JSON, after the base loader has done
 * its own loading. Each parser stores a default-constructed details object when its key is absent,
 * so after loadConfigs all three getters return non-null objects; before that call they return
 * null. Only the dynamic poller parse catches exceptions, so a gson failure in the other two
 * propagates out of loadConfigs.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class AmazonBannerAdapter4 extends AdNetworkConfigLoader {

    public RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;
    public RefGenericConfigAdNetworksDetails genericConfig2;
    public RefGenericConfigAdNetworksDetails mediaAdConfig;

    public AmazonBannerAdapter4(JSONObject cidsBodyJson) {
        super(cidsBodyJson, "banner");
    }

    @Override
    public void loadConfigs() {
        // Base loading runs first so that rootJson and gson are in place for the three parsers.
        super.loadConfigs();
        parseDynamicPollerConfig();
        parseGenericConfig();
        parseMediaAdConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig2() {
        return genericConfig2;
    }

    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }

    public RefGenericConfigAdNetworksDetails getMediaAdConfig() {
        return mediaAdConfig;
    }

    public final void parseGenericConfig() {
        // optJSONObject returns null for a missing key or a non-object value, and both cases fall
        // back to defaults.
        JSONObject configObject = rootJson != null ? rootJson.optJSONObject("a_cid") : null;
        if (configObject == null) {
            genericConfig2 = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericConfig2 = gson.fromJson(
                configObject.toString(),
                RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseDynamicPollerConfig() {
        try {
            JSONObject configObject = rootJson != null ? rootJson.optJSONObject("cid_pol") : null;
            if (configObject != null) {
                dynamicPollerConfig = gson.fromJson(
                        configObject.toString(),
                        RefDynamicPollerConfigAdNetworksDetails.class);
            } else {
                dynamicPollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
            }
        } catch (Exception e) {
            dynamicPollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
        }
    }

    public final void parseMediaAdConfig() {
        JSONObject configObject = rootJson != null ? rootJson.optJSONObject("m_ad_v_ad_l") : null;
        if (configObject == null) {
            mediaAdConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        mediaAdConfig = gson.fromJson(
                configObject.toString(),
                RefGenericConfigAdNetworksDetails.class);
    }
}
