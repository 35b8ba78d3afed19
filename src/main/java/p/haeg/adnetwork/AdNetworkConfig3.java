/*
 * Reads one nested JSON object from a parent config and turns eleven of its keyed sub-objects into
 * Gson-parsed details objects, one public field each. The constructor picks the nested object, or
 * an empty one, and then calls loadAll. loadAll runs every loader, and each loader fills exactly
 * one field. A key that is missing or not an object gets a freshly constructed default in place of
 * null, so every field is set once construction ends. The getters return whatever the last loader
 * call stored.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Abstract with no abstract members shown; subclasses get the parsed fields, the getters and the
 * public loaders.
 */
public abstract class AdNetworkConfig3 extends PlayerConfigMap {
    @NonNull
    public final Gson gson = new GsonBuilder().create();
    @NonNull
    public JSONObject configJson;

    // Ad Network keys
    public RefGenericConfigAdNetworksDetails mapHConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails unitIdConfig;
    public RefStringConfigAdNetworksDetails fullScreenConfig;
    public RefStringConfigAdNetworksDetails tagVastConfig;
    public RefStringConfigAdNetworksDetails tagVastEsConfig;
    public RefStringConfigAdNetworksDetails resIdConfig;
    public RefStringConfigAdNetworksDetails unitTypeConfig;
    public RefStringConfigAdNetworksDetails tagHtmlViewConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    /**
     * Example: parentConfig {"net":{"cid":{...}}} with configKey "net" makes configJson the inner
     * object, parses cidConfig from it and gives the other ten fields defaults. A null
     * parentConfig, or "net" mapped to a string, leaves configJson empty, so all eleven fields get
     * defaults.
     */
    public AdNetworkConfig3(@Nullable JSONObject parentConfig, String configKey) {
        super(parentConfig, configKey);
        configJson = new JSONObject();
        if (parentConfig != null && parentConfig.optJSONObject(configKey) != null) {
            // Only a value that is an object replaces the empty default; a null or non-object
            // value keeps it.
            configJson = parentConfig.optJSONObject(configKey);
        }
        // loadAll is public and not final, so a subclass override runs here, before that
        // subclass's own field initializers and constructor body.
        loadAll();
    }

    /**
     * Same pattern as every loader: optJSONObject yields null for an absent or non-object key,
     * which falls back to an empty details object. Otherwise the object is printed to a string and
     * Gson maps its keys onto the class, ignoring unknown keys and leaving missing fields at their
     * defaults.
     */
    public final void loadUnitType() {
        JSONObject identifierJson = configJson.optJSONObject("unitType");
        if (identifierJson == null) {
            unitTypeConfig = new RefStringConfigAdNetworksDetails();
        } else {
            // Replaces the field with a new instance on every call, so anything holding the old
            // object from getUnitType keeps stale data.
            unitTypeConfig = gson.fromJson(identifierJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadWv() {
        JSONObject wv = configJson.optJSONObject("wv");
        if (wv == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            wvConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWv() {
        return wvConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitType() {
        return unitTypeConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdType() {
        return adTypeConfig;
    }

    public final void loadAdType() {
        JSONObject adTypeJson = configJson.optJSONObject("adType");
        if (adTypeJson == null) {
            adTypeConfig = new RefStringConfigAdNetworksDetails();
        } else {
            adTypeConfig = gson.fromJson(adTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadCid() {
        JSONObject cidIdJson = configJson.optJSONObject("cid");
        if (cidIdJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(cidIdJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadFullScreen() {
        JSONObject fullScreenJson = configJson.optJSONObject("fs");
        if (fullScreenJson == null) {
            fullScreenConfig = new RefStringConfigAdNetworksDetails();
        } else {
            fullScreenConfig = gson.fromJson(fullScreenJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Unlike most loaders, which build RefStringConfigAdNetworksDetails, this one and loadWv build
     * RefGenericConfigAdNetworksDetails.
     */
    public final void loadMapH() {
        JSONObject unitIdJson = configJson.optJSONObject("mapH");
        if (unitIdJson == null) {
            mapHConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            mapHConfig = gson.fromJson(unitIdJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCid() {
        return cidConfig;
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getFullScreen() {
        return fullScreenConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagHtmlView() {
        return tagHtmlViewConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVast() {
        return tagVastConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastEs() {
        return tagVastEsConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getResId() {
        return resIdConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMapH() {
        return mapHConfig;
    }

    /**
     * Each loader writes only its own field from configJson, so the order of these calls does not
     * change any result. Calling loadAll again after changing configJson reparses all eleven keys.
     */
    public void loadAll() {
        loadWv();
        loadUnitType();
        loadAdType();
        loadUnitId();
        loadFullScreen();
        loadTagHtmlView();
        loadTagVast();
        loadTagVastEs();
        loadCid();
        loadResId();
        loadMapH();
    }

    public final void loadResId() {
        JSONObject adTypeJson = configJson.optJSONObject("resId");
        if (adTypeJson == null) {
            resIdConfig = new RefStringConfigAdNetworksDetails();
        } else {
            resIdConfig = gson.fromJson(adTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadTagHtmlView() {
        JSONObject adTagJson = configJson.optJSONObject("tagHtmlView");
        if (adTagJson == null) {
            tagHtmlViewConfig = new RefStringConfigAdNetworksDetails();
        } else {
            tagHtmlViewConfig = gson.fromJson(adTagJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadTagVast() {
        JSONObject tagVastJson = configJson.optJSONObject("tagVast");
        if (tagVastJson == null) {
            tagVastConfig = new RefStringConfigAdNetworksDetails();
        } else {
            tagVastConfig = gson.fromJson(tagVastJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadTagVastEs() {
        JSONObject tagVastEsJson = configJson.optJSONObject("tagVastEs");
        if (tagVastEsJson == null) {
            tagVastEsConfig = new RefStringConfigAdNetworksDetails();
        } else {
            tagVastEsConfig = gson.fromJson(tagVastEsJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitId() {
        return unitIdConfig;
    }

    public final void loadUnitId() {
        JSONObject unitIdJson = configJson.optJSONObject("unitId");
        if (unitIdJson == null) {
            unitIdConfig = new RefStringConfigAdNetworksDetails();
        } else {
            unitIdConfig = gson.fromJson(unitIdJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
