/*
 * Holds a network's parsed ad configuration and uses it to find an ad's cid by reflection.
 * parseAll fills the cid entry list, the web-view and ep settings, the prebid settings and the
 * auction-id entries from rawConfig, which must be filled before parseAll runs. resolveCid first
 * retries the entry that last succeeded, using the owner's reflection id. Failing that, it walks
 * configList in order and adopts the first entry whose extracted value contains that entry's key.
 * Player configuration lookup is delegated to the inherited PlayerConfigMap.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdConfigBase extends PlayerConfigMap implements PlayerConfigProvider {

    public final ReflectionId configOwner;

    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts as an empty object, so the parse methods find no sections until a subclass fills it.
     */
    public JSONObject rawConfig = new JSONObject();

    public AdNetworkConfig2 prebidConfig = new AdNetworkConfig2();

    /**
     * Null until parseCidList runs; resolveCid iterates it directly.
     */
    public List<RefStringConfigAdNetworksDetails> configList;


    public List<RefStringConfigAdNetworksDetails> auctionIdList = new ArrayList<>();

    public RefStringConfigAdNetworksDetails auctionId;


    public RefJsonConfigAdNetworksDetails jsonConfig;

    public RefGenericConfigAdNetworksDetails genericWvConfig;
    public RefGenericConfigAdNetworksDetails genericEpConfig;

    /**
     * Volatile so getCurrentConfig sees the latest entry without taking the lock held by
     * resolveCid.
     */
    public volatile RefStringConfigAdNetworksDetails currentConfig;

    public AdConfigBase(
            ReflectionId configOwner,
            JSONObject configHolderJson,
            String defaultPlayerConfig
    ) {
        super(configHolderJson, defaultPlayerConfig);
        this.configOwner = configOwner;
    }

    @Nullable
    public String resolveCid(
            Object callbackArg,
            AdSdk adSdk,
            AdFormat adFormat
    ) {
        // Locking on this keeps currentConfig stable while fetchCid and isValidCid read it, since
        // both work on whichever entry is current.
        synchronized (this) {
            if (currentConfig != null) {
                // The old raw value is cleared before retrying, so a failed retry leaves no stale
                // cid on the entry.
                currentConfig.setCidRawData(null);
                ReflectionResult<String> cid = fetchCid(configOwner, callbackArg, adSdk, adFormat);
                if (isValidCid(cid)) {
                    currentConfig.setCidRawData(cid.getValue());
                    return cid.getValue();
                }
            }
            // Try each configured cid entry; the first one that matches becomes the current config.
            for (RefStringConfigAdNetworksDetails configSource : configList) {
                // currentConfig is switched before extraction because fetchCid and isValidCid read
                // the key and depth from it. For example, with entries A and B, if A's value lacks
                // A's key but B's value contains B's key, B becomes current, holds the raw value
                // and is retried first next time. If no entry matches, the last one stays current
                // and null is returned.
                currentConfig = configSource;
                // Trial entries use UNCACHEABLE; configOwner is used only for the retry of the
                // entry that last succeeded.
                ReflectionResult<String> cid = fetchCid(ReflectionId.UNCACHEABLE, callbackArg, adSdk, adFormat);
                if (isValidCid(cid)) {
                    currentConfig.setCidRawData(cid.getValue());
                    return cid.getValue();
                }
            }
        }
        return null;
    }

    public @Nullable RefStringConfigAdNetworksDetails getCurrentConfig() {
        return currentConfig;
    }

    public List<RefStringConfigAdNetworksDetails> getConfigList() {
        return configList;
    }

    @Override
    public @NonNull AdNetworkConfig2 getConfigOwnerStore() {
        return prebidConfig;
    }

    public RefGenericConfigAdNetworksDetails getEpConfig() {
        return genericEpConfig;
    }
    public List<RefStringConfigAdNetworksDetails> getAuctionIdList() {
        return auctionIdList;
    }
    public @Nullable RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    public @NonNull RefGenericConfigAdNetworksDetails getWvConfig() {
        return genericWvConfig;
    }





    /**
     * Order matters: parseAuctionIdList falls back to the entry that parseAuctionId has just read.
     */
    public void parseAll() {
        parseCidList();
        parseWvConfig();
        parseEpConfig();
        parsePrebid();
        parseAuctionId();
        parseAuctionIdList();
    }

    public void parseCidList() {
        configList = new ArrayList<>();
        // A missing or non-array "cid" leaves configList empty, so resolveCid can then only retry
        // an existing current entry.
        JSONArray jsonArray = rawConfig.optJSONArray("cid");
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RefStringConfigAdNetworksDetails config = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
                    configList.add(config);
                }
            } catch (JSONException e) {
                // A malformed element ends the loop, but the entries already added are kept.
                ErrorLogger.log(e);
            }
        }
    }

    public void parseWvConfig() {
        JSONObject wvObject = rawConfig.optJSONObject("wv");
        // Absent "wv" or "ep" sections produce default detail objects, so after parsing these
        // fields are not null.
        genericWvConfig = wvObject == null ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(wvObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public void parseEpConfig() {
        JSONObject epObject = rawConfig.optJSONObject("ep");
        genericEpConfig = epObject == null ? new RefGenericConfigAdNetworksDetails() :
                gson.fromJson(epObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parsePrebid() {
        JSONObject jsonObject = rawConfig.optJSONObject("prebid");
        if (jsonObject != null) {
            // Without a "prebid" section the previous prebidConfig is kept, which is initially an
            // empty one.
            prebidConfig = gson.fromJson(jsonObject.toString(), AdNetworkConfig2.class);
        }
    }

    public final void parseAuctionId() {
        JSONObject auctionIdObject = rawConfig.optJSONObject("iab_auction_id");
        if (auctionIdObject != null) {
            auctionId = gson.fromJson(auctionIdObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseAuctionIdList() {
        auctionIdList = new ArrayList<>();
        JSONArray jsonArray = rawConfig.optJSONArray("iab_auction_id_l");
        // With no list, the single iab_auction_id entry is used. If parseAuctionId found none, the
        // list holds one null element.
        if (jsonArray == null) {
            auctionIdList.add(auctionId);
        } else {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RefStringConfigAdNetworksDetails config = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
                    auctionIdList.add(config);
                }
            } catch (JSONException e) {
                // On a malformed element, the single entry is appended after whatever elements
                // were already parsed.
                auctionIdList.add(auctionId);
            }
        }
    }

    public final @Nullable ReflectionResult<String> fetchCid(ReflectionId reflection, Object data, AdSdk adSdk, AdFormat adFormat) {
        // Reads the key and reflection depth from currentConfig, so currentConfig must be set
        // before this is called.
        return AdMarkupExtractor.extract(
                reflection,
                data,
                currentConfig.getKey(),
                currentConfig.getActualMd(adSdk, adFormat)
        );
    }

    /**
     * A cid is accepted only if it is non-empty and contains the current entry's key.
     */
    public final boolean isValidCid(ReflectionResult<String> cid) {
        return cid != null
                && !TextUtils.isEmpty(cid.getValue())
                && cid.getValue().contains(currentConfig.getKey());
    }

    @Override
    public @NonNull RefPlayerConfigBase getPlayerConfig(
        @NotNull AdDataType markupType,
        @NotNull PlayerConfigOwner configOwner
    ) {
        return getPlayerConfigFor(markupType, configOwner);
    }
}
