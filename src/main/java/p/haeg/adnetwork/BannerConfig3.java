/*
 * Reads the "banner" section of a configuration JSON into four typed detail objects, under the
 * keys wv, data, fno and fview. The constructor passes the JSON and the "banner" name to
 * PlayerConfigMap and keeps the banner sub-object in bannerObject, which is an empty object by
 * default. It then calls loadAll. Each loader looks up one key in bannerObject and deserializes it
 * with this class's own Gson, or stores an empty default when the key is missing or not an object,
 * so every getter returns an object.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerConfig3 extends PlayerConfigMap {

    /**
     * A default-configured Gson owned by this class, shared by all four loaders.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Starting empty lets the loaders run even with null input: every optJSONObject then returns
     * null, and every field gets its empty default.
     */
    public JSONObject bannerObject = new JSONObject();


    public RefGenericConfigAdNetworksDetails fnoConfig;
    public RefGenericConfigAdNetworksDetails fullViewConfig;
    public RefGenericConfigAdNetworksDetails webviewConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;

    public BannerConfig3(JSONObject jsonObject) {
        super(jsonObject, "banner");

        if (jsonObject != null && jsonObject.optJSONObject("banner") != null) {
            // optJSONObject returns null if "banner" is not an object; that case keeps the empty
            // default so the load methods can still read bannerObject.
            bannerObject = jsonObject.optJSONObject("banner");
        }

        // Instance field initializers have run after super() returns, so gson and bannerObject are
        // already set when the loaders use them.
        loadAll();
    }

    public final void loadAll() {
        loadDataConfig();
        loadWebviewConfig();
        loadFnoConfig();
        loadFullViewConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFullViewConfig() {
        return fullViewConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFnoConfig() {
        return fnoConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebviewConfig() {
        return webviewConfig;
    }

    public final void loadWebviewConfig() {
        JSONObject webViewJson = bannerObject.optJSONObject("wv");
        if (webViewJson == null) {
            webviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webviewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


    /**
     * Unlike the other three keys, "data" is parsed into RefJsonConfigAdNetworksDetails, which
     * matches getDataConfig's return type.
     */
    public final void loadDataConfig() {
        JSONObject data = bannerObject.optJSONObject("data");
        if (data == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    /**
     * Example: banner {"fno":{...}} gives a parsed fnoConfig. A banner without "fno" leaves
     * fnoConfig as a fresh empty object.
     */
    public final void loadFnoConfig() {
        JSONObject fnoJson = bannerObject.optJSONObject("fno");
        if (fnoJson == null) {
            fnoConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            fnoConfig = gson.fromJson(fnoJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadFullViewConfig() {
        JSONObject fullViewJson = bannerObject.optJSONObject("fview");
        if (fullViewJson == null) {
            fullViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            fullViewConfig = gson.fromJson(fullViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
