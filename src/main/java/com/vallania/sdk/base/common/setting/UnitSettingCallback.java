/*
 * Volley listener for one ad unit's /unitSetting request. Both outcomes end in the manager's
 * onFetchFinished under the same key.
 */
package com.vallania.sdk.base.common.setting;

import com.android.volley.VolleyError;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.MaticooRequest;

/**
 * Hands one ad unit's fetched settings to the manager; a failure keeps what it had.
 */
public final class UnitSettingCallback implements MaticooRequest.Listener<AdTypeSetting> {
    public final AdUnitSettingManager manager;
    public final String key;

    public UnitSettingCallback(AdUnitSettingManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The failure is only logged; it is not passed on to callers.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, key + " AdUnitSetting fetch failed", error);
        // Passing null signals failure to the manager, which then keeps its earlier setting.
        manager.onFetchFinished(key, null);
    }

    @Override
    public void onSuccessResponse(AdTypeSetting response) {
        // The new setting goes to the manager under the key this callback was built with.
        manager.onFetchFinished(key, response);
    }
}
