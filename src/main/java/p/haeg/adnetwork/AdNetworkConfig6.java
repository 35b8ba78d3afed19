/*
 * Turns the "banner" section of a JSON configuration into typed detail objects with Gson. The
 * constructor selects the section, and loadAll fills each field from its own key. A key that is
 * missing or not a JSON object gives a default-constructed object, so none of the nine fields is
 * null after construction. Calling a load method again re-reads bannerJson, which refreshes that
 * field.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig6 {

    /**
     * One Gson instance is shared by every load method.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts as an empty object, so with no "banner" section every load produces a default.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefGenericConfigAdNetworksDetails globalConfig;

    public RefGenericConfigAdNetworksDetails adViewConfig;

    public RefGenericConfigAdNetworksDetails listenerConfig;

    public RefGenericConfigAdNetworksDetails adObjConfig;

    public RefGenericConfigAdNetworksDetails versionConfig;

    public RefGenericConfigAdNetworksDetails cviewConfig;

    /**
     * The "alt_cid" key is read into the JSON-backed details type and "cid" into the string-backed
     * type. All other keys use the generic type.
     */
    public RefJsonConfigAdNetworksDetails altCidConfig;

    public RefStringConfigAdNetworksDetails cidConfig;


    /**
     * If "banner" is present but is not an object, bannerJson keeps its empty default.
     */
    public AdNetworkConfig6(@Nullable JSONObject json) {
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        loadAll();
    }

    public RefJsonConfigAdNetworksDetails getAltCidConfig() {
        return altCidConfig;
    }

    /**
     * The non-null promise holds after construction, because loadWebView assigns on both of its
     * paths.
     */
    public @NonNull
    RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public RefGenericConfigAdNetworksDetails getGlobal() {
        return globalConfig;
    }

    public RefGenericConfigAdNetworksDetails getAdView() {
        return adViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getAdObj() {
        return adObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getVersion() {
        return versionConfig;
    }

    public RefGenericConfigAdNetworksDetails getCviewConfig() {
        return cviewConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }


    public final void loadAdObj() {
        // Reads the "ad_obj" key. A value such as 5 or a missing key makes optJSONObject return
        // null, so a default object is stored. Otherwise the object's JSON text is deserialised by
        // Gson.
        JSONObject obj = bannerJson.optJSONObject("ad_obj");
        if (obj == null) {
            adObjConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        adObjConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadVersion() {
        // The "a_c_v" key feeds versionConfig.
        JSONObject obj = bannerJson.optJSONObject("a_c_v");
        if (obj == null) {
            versionConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        versionConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAltCid() {
        JSONObject obj = bannerJson.optJSONObject("alt_cid");
        if (obj == null) {
            altCidConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        altCidConfig = gson.fromJson(obj.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadCview() {
        // Reads the "cview" key, which is separate from the "a_cview" key read by loadAdView.
        JSONObject obj = bannerJson.optJSONObject("cview");
        if (obj == null) {
            cviewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        cviewConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadCid() {
        JSONObject obj = bannerJson.optJSONObject("cid");
        if (obj == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        cidConfig = gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadGlobal() {
        // The "g_obj" key feeds globalConfig.
        JSONObject obj = bannerJson.optJSONObject("g_obj");
        if (obj == null) {
            globalConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        globalConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAdView() {
        JSONObject obj = bannerJson.optJSONObject("a_cview");
        if (obj == null) {
            adViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        adViewConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadListener() {
        JSONObject obj = bannerJson.optJSONObject("listener");
        if (obj == null) {
            listenerConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        listenerConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAll() {
        // Each load method writes only its own field, so the call order does not change the
        // result.
        loadGlobal();
        loadWebView();
        loadListener();
        loadAdObj();
        loadCid();
        loadAltCid();
        loadCview();
        loadVersion();
        loadAdView();
    }

    public final void loadWebView() {
        // The "wv" key feeds wvConfig, which getWvConfig returns.
        JSONObject obj = bannerJson.optJSONObject("wv");
        if (obj == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
