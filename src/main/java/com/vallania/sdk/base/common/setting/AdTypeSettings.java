/*
 * Keeps one settings object per ad format and fetches new ones from the server when they are
 * missing or expired. checkUpdate claims a per-format fetching flag before queuing the request.
 * AppSettingCallback then calls onFetchFinished, which clears the flag and stores any result with
 * the time it arrived. Readers get a default object when a format has nothing stored yet.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.vallania.sdk.base.network.AppSettingRequest;
import com.vallania.sdk.base.network.Networking;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of each ad format (/adtypeSetting), fetched at init and again once expired.
 */
public final class AdTypeSettings {
    /**
     * Only successful fetches are stored here, so an entry survives a later failed refresh.
     */
    public final ConcurrentHashMap<AdFormat, AdUnitSettings> settings = new ConcurrentHashMap<>();
    /**
     * A fetch is in flight for a format while its value is TRUE.
     */
    public final ConcurrentHashMap<AdFormat, Boolean> fetching = new ConcurrentHashMap<>();

    public void init() {
        for (AdFormat format : AdFormat.values()) {
            checkUpdate(format);
        }
    }

    public void checkUpdate(AdFormat format) {
        // When do-not-track is set or the device is flagged, nothing is requested and any cached
        // settings stay as they are.
        if (VallaNiaAds.isDoNotTrackStatus() || SettingsHolder.instance.isBlackDevice()) {
            return;
        }
        AdUnitSettings current = settings.get(format);
        // put returns the earlier flag, so of two callers racing on the same format only one sees
        // a non-TRUE value and goes on; fresh settings return before the flag is touched.
        if ((current != null && !current.isExpired()) || Boolean.TRUE.equals(fetching.put(format, true))) {
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, format + " AdTypeSetting checkUpdate, start fetching");
        Context context = AppContextHolder.getInstance().getContext();
        RequestParams params = new RequestParams(CommonConstants.getAdTypeSetting());
        params.addBody("ad_load_type", format.loadType);
        // The request's result comes back through AppSettingCallback, which ends in
        // onFetchFinished.
        Networking.getCampaignRequestQueue(context).add(new AppSettingRequest(context, params, new AppSettingCallback(this, format)));
    }

    public void onFetchFinished(AdFormat format, AdUnitSettings unitSettings) {
        // The flag is cleared even after a failure, so the next checkUpdate can try again.
        fetching.put(format, false);
        if (unitSettings != null) {
            // Stamped with the time of arrival, not the time of the request.
            unitSettings.fetchTime = System.currentTimeMillis();
            settings.put(format, unitSettings);
        }
    }

    public AdUnitSettings getUnitSettings(AdFormat format) {
        AdUnitSettings s = settings.get(format);
        // The default object is not stored, so changes made to it are lost.
        return s != null ? s : new AdUnitSettings();
    }

    /** The banner settings: visibility threshold and close button delay. */
    public AdUnitSettings getSettings() {
        return getUnitSettings(AdFormat.BANNER);
    }
}
