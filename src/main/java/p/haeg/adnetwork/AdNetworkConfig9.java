/*
 * Picks one ad network's object out of a configuration JSON by key and turns its cid, tag, urls
 * and wv sections into detail objects with Gson. The constructor selects the sub-object, then
 * parseAll runs the four parse methods. Each parse method reads its key from json and stores
 * either the Gson result or a new empty details object when the key is absent or holds a
 * non-object. The getters return only what parsing stored, so calling a parse method again after
 * replacing the public json refreshes just that one field.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig9 {

	/**
	 * Field initializers run before the constructor body, so gson and the default json are ready
	 * when parseAll runs from the constructor.
	 */
	public final Gson gson = new GsonBuilder().create();
	public JSONObject json = new JSONObject();

	public RefStringConfigAdNetworksDetails cidConfig;
	public RefStringConfigAdNetworksDetails tagConfig;
	public RefGenericConfigAdNetworksDetails urlsConfig;
	public RefGenericConfigAdNetworksDetails wvConfig;

	public AdNetworkConfig9(@Nullable JSONObject json, String cTypeAdNetwork) {
		// A null config or a missing key leaves json as the empty object, so every section falls
		// back to empty details.
		if (json != null && json.has(cTypeAdNetwork)){
			// optJSONObject returns null if the key holds a non-object value, in which case the
			// empty object is kept.
			JSONObject networkJson = json.optJSONObject(cTypeAdNetwork);
			if (networkJson != null) {
				this.json = networkJson;
			}
		}
		parseAll();
	}

	@NonNull
	public RefStringConfigAdNetworksDetails getCidConfig() {
		return cidConfig;
	}

	@NonNull
	public RefStringConfigAdNetworksDetails getTagConfig() {
		return tagConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getUrlsConfig() {
		return urlsConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getWvConfig() {
		return wvConfig;
	}

	// Util parse functions

	public final void parseCidConfig(){
		JSONObject cidJSON = json.optJSONObject("cid");
		if (cidJSON == null) {
			this.cidConfig = new RefStringConfigAdNetworksDetails();
			return;
		}

		this.cidConfig = gson.fromJson(cidJSON.toString(), RefStringConfigAdNetworksDetails.class);
	}

	public final void parseAll() {
		parseCidConfig();
		parseTagConfig();
		parseUrlsConfig();
		parseWvConfig();
	}

	public final void parseTagConfig() {
		JSONObject tagJSON = json.optJSONObject("tag");
		if (tagJSON == null) {
			this.tagConfig = new RefStringConfigAdNetworksDetails();
			return;
		}
		this.tagConfig = gson.fromJson(tagJSON.toString(), RefStringConfigAdNetworksDetails.class);
		}

	public final void parseUrlsConfig() {
		JSONObject urlsJSON = json.optJSONObject("urls");
		if (urlsJSON == null) {
			this.urlsConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		this.urlsConfig = gson.fromJson(urlsJSON.toString(), RefGenericConfigAdNetworksDetails.class);
	}

	public final void parseWvConfig() {
		JSONObject wvJSON = json.optJSONObject("wv");
		if (wvJSON == null) {
			this.wvConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		this.wvConfig = gson.fromJson(wvJSON.toString(), RefGenericConfigAdNetworksDetails.class);
	}

}
