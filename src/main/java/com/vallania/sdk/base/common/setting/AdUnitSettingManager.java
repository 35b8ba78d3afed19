/*
 * Keeps per-ad-unit settings in memory, keyed by the format's lowercased name plus "_" plus the
 * unit id, and refreshes them over the network once they expire. checkUpdate seeds a default entry
 * and works out the expiry time from the entry's fetchTime and the format's expire seconds. It
 * then enqueues at most one request per key, using fetchingFlags to mark the request as in flight.
 * onFetchFinished clears that flag, stamps the fetch time, stores and persists the entry, and
 * records the key in a persisted JSON list. getSetting reads the same map without starting any
 * fetch.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.prefs.PrefEntry;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.vallania.sdk.base.common.setting.model.TimeoutSetting;
import com.vallania.sdk.base.network.AdConfigRequest;
import com.vallania.sdk.base.network.Networking;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

public final class AdUnitSettingManager {
    /**
     * Entries are keyed by format and unit id. For example, a format constant named ABC with unit
     * id "42" gives the key "abc_42". An entry is replaced whole when a fetch finishes.
     */
    public final ConcurrentHashMap<String, AdTypeSetting> settings = new ConcurrentHashMap();
    /**
     * True while a request for that key is outstanding. A missing or false value lets checkUpdate
     * start a new request.
     */
    public final ConcurrentHashMap<String, Boolean> fetchingFlags = new ConcurrentHashMap();
    /**
     * Keys that finished a fetch in this process. The whole set is written as a JSON array each
     * time a key is added, and the set keeps each key only once.
     */
    public final CopyOnWriteArraySet<String> updatedUnitIds = new CopyOnWriteArraySet();

    /**
     * The flag is cleared before anything else, so the key can be fetched again even if a later
     * step throws. A null result falls back to the current map entry, so its fetchTime is still
     * stamped and the next attempt waits a full expire interval. If neither exists, nothing is
     * stored.
     */
    public final void onFetchFinished(String str, AdTypeSetting adTypeSetting) {
        try {
            this.fetchingFlags.put(str, false);
            AdTypeSetting adTypeSetting2 = adTypeSetting != null ? adTypeSetting : this.settings.get(str);
            if (adTypeSetting2 != null) {
                // checkUpdate measures expiry from this timestamp, and it treats 0 as never
                // fetched.
                adTypeSetting2.fetchTime = System.currentTimeMillis();
                this.settings.put(str, adTypeSetting2);
                saveSettingToSp(str, adTypeSetting2);
                updateUnitIds(str);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdUnitSetting] onFetchFinished Failed: ", e));
        }
    }

    /**
     * Reads the JSON stored under adTypeSettingPrefix plus the id and parses it with -1. An empty
     * id, a missing entry or a parse failure all give new AdTypeSetting(0), so the result is never
     * null.
     */
    public static AdTypeSetting loadSettingFromSp(String str) {
        AdTypeSetting adTypeSetting;
        try {
            if (!TextUtils.isEmpty(str)) {
                PrefEntry entry = PrefKeys.getEntry(PrefKeys.adTypeSettingPrefix + str);
                adTypeSetting = entry != null ? AdTypeSetting.fromJson(-1, (String) entry.getValue()) : null;
            } else {
                adTypeSetting = null;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdUnitSetting] getAdTypeSettingFromSp Failed: ", e));
            adTypeSetting = null;
        }
        AdTypeSetting adTypeSetting2 = adTypeSetting == null ? new AdTypeSetting(0) : adTypeSetting;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str + " getAdTypeSettingFromSp, settingResponse = " + adTypeSetting2);
        return adTypeSetting2;
    }

    public static void saveSettingToSp(final String str, AdTypeSetting adTypeSetting) {
        try {
            if (!TextUtils.isEmpty(str)) {
                String key = PrefKeys.adTypeSettingPrefix + str;
                PrefEntry entry = PrefKeys.getEntry(key);
                // When no entry is registered for the key, a new one with default "" is created so
                // the write has a target.
                PrefWriter.write(entry == null ? new PrefEntry(key, "") : entry, AdTypeSetting.toJson(adTypeSetting));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdUnitSetting] updateAdTypeSettingToSp Failed: ", e));
        }
    }

    /**
     * If PrefKeys.unitIds is null, the key is not added to the set either, so the set and the
     * stored array hold the same keys.
     */
    private void updateUnitIds(String str) {
        try {
            PrefEntry unitIds = PrefKeys.unitIds;
            if (unitIds != null) {
                this.updatedUnitIds.add(str);
                PrefWriter.write(unitIds, new JSONArray(this.updatedUnitIds).toString());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdUnitSetting] updateUnitIds Failed: ", e));
        }
    }

    /**
     * The steps run in this order: the do-not-track return, seeding a default, the black-device
     * return, then the expiry check. A blocked call still leaves a default entry for getSetting,
     * unless the return was for do-not-track.
     */
    public final void checkUpdate(AdFormat adFormat, String str) {
        long j = 0;
        String str2 = adFormat.name().toLowerCase() + "_" + str;
        if (VallaNiaAds.isDoNotTrackStatus()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl , user set do_not_track, return");
            return;
        }
        if (!TextUtils.isEmpty(str2) && !this.settings.containsKey(str2)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [AdUnitSetting] no AdUnitSetting in map, will check sp, ", str2));
            this.settings.put(str2, new AdTypeSetting(adFormat.loadType));
        }
        if (SettingsHolder.instance.isBlackDevice()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl , is black device, return");
            return;
        }
        // If there is no entry, j stays 0, so the time left is negative and a fetch starts.
        AdTypeSetting adTypeSetting = this.settings.get(str2);
        if (adTypeSetting != null) {
            AdUnitSettings unitSettings = AdTypeSettingsHolder.instance.getUnitSettings(adFormat);
            // only the first and the fourth ad format carry an expire interval, others never expire
            long expireSeconds;
            int ordinal = adFormat.ordinal();
            if (ordinal == 0) {
                TimeoutSetting timeoutSetting = unitSettings.timeoutSetting;
                expireSeconds = timeoutSetting == null ? Long.MAX_VALUE : timeoutSetting.expireSeconds;
            } else if (ordinal == 3) {
                expireSeconds = unitSettings.baseSetting.expireSeconds;
            } else {
                expireSeconds = Long.MAX_VALUE;
            }
            // This guards expireSeconds * 1000 + fetchTime against overflow. With expireSeconds =
            // Long.MAX_VALUE and fetchTime 0, j becomes 0, meaning fetch now. With a nonzero
            // fetchTime, j becomes Long.MAX_VALUE, meaning the entry never expires. Otherwise, for
            // example, 3600 seconds with fetchTime 1,000,000 gives j = 4,600,000.
            if (expireSeconds > (Long.MAX_VALUE - adTypeSetting.fetchTime) / 1000L) {
                j = adTypeSetting.fetchTime == 0 ? 0 : Long.MAX_VALUE;
            } else {
                j = expireSeconds * 1000L + adTypeSetting.fetchTime;
            }
        }
        // A value of zero or less means the entry has expired, for example j = 0 right after
        // seeding.
        long currentTimeMillis = j - System.currentTimeMillis();
        if (currentTimeMillis <= 0) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl , and AdUnitSetting is expired, leftTime = " + currentTimeMillis);
            Boolean bool = this.fetchingFlags.get(str2);
            // Once this call marks the key in flight, later calls return at the next log until
            // onFetchFinished resets the flag.
            if (bool == null || !bool.booleanValue()) {
                this.fetchingFlags.put(str2, true);
                Context context = AppContextHolder.getInstance().getContext();
                RequestParams requestParams = new RequestParams(CommonConstants.getAdUnitSetting());
                // pid is sent as an integer, so a unit id that is not numeric throws
                // NumberFormatException out of this method.
                requestParams.addBody("pid", Integer.valueOf(str));
                requestParams.addBody("ad_load_type", Integer.valueOf(adFormat.loadType));
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl, start fetching");
                // The callback gets this manager and the composite key, not the raw unit id.
                AdConfigRequest adConfigRequest = new AdConfigRequest(context, requestParams, new UnitSettingCallback(this, str2));
                Networking.getCampaignRequestQueue(context).add(adConfigRequest);
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl , but is fetching, return");
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, str2 + " AdUnitSetting checkUpdateImpl , but not expired, return");
    }

    /**
     * Returns the same map entry that checkUpdate maintains and never returns null. An empty id or
     * any exception gives a new default that is not stored. Refreshing the entry is left to
     * checkUpdate.
     */
    public final AdTypeSetting getSetting(AdFormat adFormat, String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return new AdTypeSetting(adFormat.loadType);
            }
            String str2 = adFormat.name().toLowerCase() + "_" + str;
            if (!TextUtils.isEmpty(str2) && !this.settings.containsKey(str2)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdUnitSetting] no AdUnitSetting in map, will check sp, " + str2);
                this.settings.put(str2, new AdTypeSetting(adFormat.loadType));
            }
            AdTypeSetting adTypeSetting = this.settings.get(str2);
            if (adTypeSetting == null) {
                adTypeSetting = new AdTypeSetting(adFormat.loadType);
            }
            return adTypeSetting;
        } catch (Exception e) {
            return new AdTypeSetting(adFormat.loadType);
        }
    }
}
