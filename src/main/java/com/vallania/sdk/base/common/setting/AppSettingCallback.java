/*
 * Volley listener for one format's /adtypeSetting request. Both outcomes end in
 * AdTypeSettings.onFetchFinished, so the fetching flag is cleared either way.
 */
package com.vallania.sdk.base.common.setting;

import com.android.volley.VolleyError;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.vallania.sdk.base.network.MaticooRequest;

/**
 * Hands one ad format's fetched settings to AdTypeSettings.
 */
public final class AppSettingCallback implements MaticooRequest.Listener<AdUnitSettings> {
    public final AdTypeSettings settings;
    public final AdFormat format;

    public AppSettingCallback(AdTypeSettings settings, AdFormat format) {
        this.settings = settings;
        this.format = format;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The failure is only logged; it is not passed on to callers.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, format + " AdTypeSetting fetch failed", error);
        // A null result clears the fetching flag and leaves the last stored settings in place.
        settings.onFetchFinished(format, null);
    }

    @Override
    public void onSuccessResponse(AdUnitSettings response) {
        // The parsed settings are stored and stamped with their arrival time by onFetchFinished.
        settings.onFetchFinished(format, response);
    }
}
