/*
 * Builds the banner part of an ironSource configuration. The constructor narrows the JSON to its
 * "banner" object when there is one. parseAll reads the inherited settings, then uses Gson to map
 * the "raw" object into bannerDetails, or uses empty details when "raw" is absent.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceBannerConfig extends AdConfigBase {

    public RefStringConfigAdNetworksDetails bannerDetails;

    public IronSourceBannerConfig(@Nullable JSONObject json) {
        super(ReflectionId.IRONSOURCE_BANNER_OBJECT, null, null);

        if (json != null && json.optJSONObject("banner") != null) {
            rawConfig = json.optJSONObject("banner");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseRawDetails();
    }

    /**
     * Non-null once parseAll has run, because a missing "raw" object still gives an empty details
     * instance.
     */
    @NonNull
    public RefStringConfigAdNetworksDetails getBannerDetails() {
        return bannerDetails;
    }

    public final void parseRawDetails() {
        JSONObject detailsJson = rawConfig.optJSONObject("raw");
        if (detailsJson == null) {
            bannerDetails = new RefStringConfigAdNetworksDetails();
        } else {
            bannerDetails = gson.fromJson(detailsJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
