/*
 * Handles the result of the app-settings request that AppSettingManager.updateSettings starts.
 * Both the success and the error path clear the manager's fetching flag and stamp lastFetchTime,
 * which starts the next fetch interval. On success, a black-device response only marks the device.
 * Any other response replaces the settings in memory and then in preferences, applies the crash
 * and metrics switches, and reloads the flow config when its version changed.
 */
package com.vallania.sdk.base.common.setting;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.CrashUtilHolder;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.network.AppSettingResponse;
import com.vallania.sdk.base.network.MaticooRequest;
import com.android.volley.VolleyError;
import com.vallania.sdk.flow.config.FlowConfigManager;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

public final class AppSettingResponseListener implements MaticooRequest.Listener<AppSettingResponse> {
    public final AppSettingManager manager;
    /**
     * Used only in log messages, to show which caller started the fetch.
     */
    public final String tag;

    public AppSettingResponseListener(final AppSettingManager manager,
                                      final String tag) {
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, volleyError);
        manager.fetching = false;
        PrefWriter.write(PrefKeys.lastFetchTime, System.currentTimeMillis());
    }

    @Override
    public final void onSuccessResponse(AppSettingResponse response) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, tag + " : " + response);
        manager.fetching = false;
        PrefWriter.write(PrefKeys.lastFetchTime, System.currentTimeMillis());

        // 1. 先更新到内存
        if (response == null) {
            // A null response keeps the current settings, but the fetch interval has still been
            // restarted above.
            return;
        }
        // When blackDevice is 1, the response is not stored, so the previous settings stay in use.
        // Any other value clears the mark and its freeze time.
        if (response.blackDevice == 1) {
            AppSettingManager.setBlackDevice(true);
            return;
        } else {
            AppSettingManager.setBlackDevice(false);
        }
        // 原来的配置
        final AppSettingResponse oldSettings = manager.settings;
        // 保存新的结果
        manager.settings = response;
        ActivityUtils.refresh();
        // 2. 后更新到本地
        PrefWriter.write(PrefKeys.appSettingJson, AppSettingResponse.toJson(response));
        // 3. 更新 CrashUtil 配置
        if (manager.settings.crashReportSwitch == 1) {
            CrashUtilHolder.crashUtil.start();
        }
        // 4. 更新 SDK 指标数据上报策略
        final TrackManager trackManager = TrackManager.getInstance();
        double sampleRate = manager.settings.metricsSampleRate;
        // This is the same sampling as init, drawn again for each successful response, so the
        // reporting decision can change between fetches.
        if (Math.random() > Math.min(1.0, Math.max(0.0, sampleRate))) {
            trackManager.reportAllEvents = false;
        } else {
            trackManager.reportAllEvents = true;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " Metrics track should send event=" + trackManager.reportAllEvents);
        //5. update ad flow config
        if (!TextUtils.equals(oldSettings.adFlowVersion, response.adFlowVersion)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, ad flow version changed, request new");
            FlowConfigManager.instance.updateFlowConfig(response.adFlowVersion, response.adFlowConfig);
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, ad flow version not changed");
        }
    }
}
