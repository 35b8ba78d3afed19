/*
 * Parses one ad network's configuration section from JSON into typed detail objects, one per short
 * sub-key. The constructor hands the JSON and the section name to AdDetails, switches details to
 * the named sub-object when it exists, and then calls loadAll. loadAll runs the parent's loading
 * first and then each sub-config loader. Every loader reads one key from details and deserializes
 * it with the inherited gson, or stores a new empty object when the key is absent or not a JSON
 * object. After loading, every field here therefore holds an object.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfig11 extends AdDetails {

	/**
	 * The keys read from details are: arrv for this field, arlc, ac for adChoices, wv, wv_p, data,
	 * dpc, lp_adap for the landing page and g_adap for the generic adapter.
	 */
	public RefGenericConfigAdNetworksDetails arrvConfig;
	public RefJsonConfigAdNetworksDetails arlcConfig;
	public RefGenericConfigAdNetworksDetails adChoicesConfig;
	public RefGenericConfigAdNetworksDetails webviewConfig;
	public RefGenericConfigAdNetworksDetails webviewPlayerConfig;
	public RefGenericConfigAdNetworksDetails dataConfig;
	public RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;
	public RefGenericConfigAdNetworksDetails landingPageAdapterConfig;
	public RefGenericConfigAdNetworksDetails genericAdapterConfig;


	public AdNetworkConfig11(@Nullable JSONObject jsonObject, String adConfigString) {
		super(jsonObject, adConfigString);

		// optJSONObject returns null both for a missing key and for a non-object value. In either
		// case details keeps whatever the parent constructor gave it, and the loaders read from
		// that.
		if (jsonObject != null && jsonObject.optJSONObject(adConfigString) != null) {
			details = jsonObject.optJSONObject(adConfigString);
		}

		// details must be chosen before this call, because every loader below reads its key from
		// details.
		loadAll();
	}

	@Override
	public void loadAll() {
		// Each sub-loader writes only its own field, so their order relative to each other does
		// not change the result.
		super.loadAll();
		loadDynamicPollerConfig();
		loadWebviewConfig();
		loadWebviewPlayerConfig();
		loadDataConfig();
		loadAdChoicesConfig();
		loadArlcConfig();
		loadArrvConfig();
		loadLandingPageAdapterConfig();
		loadGenericAdapterConfig();
	}

	public RefJsonConfigAdNetworksDetails getArlcConfig() {
		return arlcConfig;
	}


	public RefGenericConfigAdNetworksDetails getArrvConfig() {
		return arrvConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getGenericAdapterConfig() {
		return genericAdapterConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getLandingPageAdapterConfig() {
		return landingPageAdapterConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getWebviewConfig() {
		return webviewConfig;
	}

	/**
	 * Example: details {"wv":{...}} gives a webviewConfig parsed from that inner object. details
	 * without "wv", or with "wv" holding a string, gives a new empty
	 * RefGenericConfigAdNetworksDetails.
	 */
	private void loadWebviewConfig() {
		JSONObject webViewJson = details.optJSONObject("wv");
		if (webViewJson == null) {
			webviewConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			webviewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * Calling a loader again re-reads its key from the current details and replaces only its own
	 * field.
	 */
	public final void loadAdChoicesConfig() {
		JSONObject adChoices = details.optJSONObject("ac");
		if (adChoices == null) {
			adChoicesConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			adChoicesConfig = gson.fromJson(adChoices.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadDataConfig() {
		JSONObject data = details.optJSONObject("data");
		if (data == null) {
			dataConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			dataConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * arlc is the only key in this class parsed into RefJsonConfigAdNetworksDetails instead of the
	 * generic detail type.
	 */
	public final void loadArlcConfig() {
		JSONObject arlcJson = details.optJSONObject("arlc");
		if (arlcJson == null) {
			arlcConfig = new RefJsonConfigAdNetworksDetails();
		} else {
			arlcConfig = gson.fromJson(arlcJson.toString(), RefJsonConfigAdNetworksDetails.class);
		}
	}

	public final void loadArrvConfig() {
		JSONObject arrvJson = details.optJSONObject("arrv");
		if (arrvJson == null) {
			arrvConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			arrvConfig = gson.fromJson(arrvJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadWebviewPlayerConfig() {
		JSONObject webviewPlayerJson = details.optJSONObject("wv_p");
		if (webviewPlayerJson == null) {
			webviewPlayerConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			webviewPlayerConfig = gson.fromJson(webviewPlayerJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	/**
	 * "dpc" is parsed into its own poller-specific type, with an empty default of that same type.
	 */
	public final void loadDynamicPollerConfig() {
		JSONObject dynamicPollerJson = details.optJSONObject("dpc");
		if (dynamicPollerJson == null) {
			dynamicPollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
		} else {
			dynamicPollerConfig = gson.fromJson(dynamicPollerJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
		}
	}

	public final void loadLandingPageAdapterConfig() {
		JSONObject landingPageAdapterJson = details.optJSONObject("lp_adap");
		if (landingPageAdapterJson == null) {
			landingPageAdapterConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			landingPageAdapterConfig = gson.fromJson(landingPageAdapterJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void loadGenericAdapterConfig() {
		JSONObject genericAdapterJson = details.optJSONObject("g_adap");
		if (genericAdapterJson == null) {
			genericAdapterConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			genericAdapterConfig = gson.fromJson(genericAdapterJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}
}
