/*
 * Holds the app-wide AppSettingResponse. init loads it from preferences, and
 * AppSettingResponseListener replaces it after updateSettings fetches from the network. init must
 * run first, because updateSettings returns early until inited is true. The class also manages two
 * persisted blocking states, each a flag or count plus a timestamp, released after a configured
 * number of hours: the black-device mark and the ad request failure count. The getters queue a
 * non-forced update on a light executor and return the cached value at once.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.CrashUtilHolder;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.network.AppSettingRequest2;
import com.vallania.sdk.base.network.AppSettingResponse;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.config.FlowConfigManager;
import com.vallania.sdk.track.TrackManager;

public final class AppSettingManager {
    /**
     * Set at the start of init, before the stored settings are read, so the update task that init
     * queues can pass the inited check.
     */
    public volatile boolean inited = false;

    /**
     * Set true by updateSettings and cleared by AppSettingResponseListener on success and on
     * error. It is volatile so all threads see the change.
     */
    public volatile boolean fetching;
    public AppSettingResponse settings = new AppSettingResponse();

    // 判断是否为黑名单设备, 超过冻结时长后自动解除
    public final boolean isBlackDevice() {
        // For example, with a mark at time T and blackDeviceFreezeDuration 24, the device stays
        // blocked until T + 86,400,000 ms. After that the stored flag and time are reset. Math.abs
        // counts a timestamp in the future by its distance too. Any exception reports the device
        // as not blocked.
        try {
            boolean isBlackDevice = (Boolean) PrefKeys.blackDeviceFlag.getValue();
            if (isBlackDevice) {
                Long blackDeviceTimeValue = (Long) PrefKeys.blackDeviceTime.getValue();
                final AppSettingResponse config = settings;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkBlackDevice, blackDeviceTime =" +
                        blackDeviceTimeValue
                        + " blackDeviceFreezeDurationConfig="
                        + config.blackDeviceFreezeDuration);
                long blackDeviceTime = blackDeviceTimeValue;
                int blackDeviceFreezeDuration = config.blackDeviceFreezeDuration;
                if (Math.abs(System.currentTimeMillis() - blackDeviceTime) < (blackDeviceFreezeDuration
                        * 3600 * 1000L)) {
                    isBlackDevice = true;
                } else {
                    isBlackDevice = false;
                    setBlackDevice(isBlackDevice);
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkBlackDevice, isBlackDevice=" + isBlackDevice);
            return isBlackDevice;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clearing the mark also resets the stored time to 0, so a stale timestamp cannot restart a
     * freeze.
     */
    public static void setBlackDevice(final boolean flag) {
        if (flag) {
            PrefWriter.write(PrefKeys.blackDeviceFlag, Boolean.TRUE);
            PrefWriter.write(PrefKeys.blackDeviceTime, System.currentTimeMillis());
        } else {
            PrefWriter.write(PrefKeys.blackDeviceFlag, Boolean.FALSE);
            PrefWriter.write(PrefKeys.blackDeviceTime, 0L);
        }
    }

    /**
     * Returns without fetching on do-not-track, before init, on a blocked device, inside the fetch
     * interval unless force is set, or while a fetch is already in flight.
     */
    public final void updateSettings(final String tag, final boolean force) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings");
        if (VallaNiaAds.isDoNotTrackStatus()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, user set do_not_track, return");
            return;
        }
        if (!inited) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, but AppSettings not inited, return");
            return;
        }

        // 检查黑名单
        if (isBlackDevice()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, is black device, return");
            return;
        }

        // 是否过期, 非强制更新
        if (!force) {
            // For example, with lastFetchTime L and fetchIntervalHours 6, the next fetch is
            // allowed from L + 21,600,000 ms. The listener writes lastFetchTime on both success
            // and error, so failed fetches also wait out the interval.
            final long lastFetchTime = (Long) PrefKeys.lastFetchTime.getValue();
            long expireTime = lastFetchTime;
            expireTime += settings.fetchIntervalHours * 3600 * 1000L;
            if (System.currentTimeMillis() < expireTime) {
                return;
            }
        }
        // 正在获取中
        if (fetching) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, is fetching, return");
            return;
        }
        // Set before the request is queued, so other callers return at the check above until the
        // listener resets it.
        fetching = true;

        final Context context = AppContextHolder.getInstance().getContext();
        final RequestParams params = new RequestParams(CommonConstants.getAppSetting());
        // The app key goes in the query as "k", and the current flow version goes in the body.
        params.addQuery("k", MetaDataHolder.instance.appKey);
        params.addBody("ad_flow_version", settings.adFlowVersion);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, tag + " check update settings, start fetching");
        AppSettingRequest2 request = new AppSettingRequest2(context, params,
                new AppSettingResponseListener(this, tag));

        Networking.getCampaignRequestQueue(context).add(request);
    }

    /**
     * 发送 初始化请求
     */
    public final void init() {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AppSetting init");
            this.inited = true;

            // The stored JSON replaces the default settings before any field below is read.
            this.settings = AppSettingResponse.fromJson((String) PrefKeys.appSettingJson.getValue());
            //set browser agent according to exchange
            VallaNiaAds.setBrowserAgentFromAdFlow(settings.getAdFlow().config.inApp ?
                    VallaNiaAds.BrowserAgent.IN_APP : VallaNiaAds.BrowserAgent.NATIVE);

            // Queues a forced update, which bypasses the fetch interval. It runs later on the
            // executor, which is why inited is set above.
            ExecutorManager.executeLight(new SettingUpdateTask(this, true, "init"), "AppSetting_checkUpdate");

            if (settings != null) {
                // Pushes the stored flow version and config at startup. The listener pushes them
                // again only when a fetched version differs.
                FlowConfigManager.instance.updateFlowConfig(settings.adFlowVersion, settings.adFlowConfig);
                // 1. 更新 CrashUtil 配置
                if (settings.crashReportSwitch == 1) {
                    CrashUtilHolder.crashUtil.start();
                }
                // 2. 更新 SDK 指标数据上报策略
                final TrackManager trackManager = TrackManager.getInstance();
                double sampleRate = settings.metricsSampleRate;
                // The rate is clamped to [0, 1] and compared with Math.random(), which lies in [0,
                // 1). A rate of 1 or more always enables full reporting, and 0.25 enables it in
                // about a quarter of runs.
                if (Math.random() > Math.min(1.0, Math.max(0.0, sampleRate))) {
                    trackManager.reportAllEvents = false;
                } else {
                    trackManager.reportAllEvents = true;
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " Metrics track should send event=" + trackManager.reportAllEvents);
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, BannerLogFormatter.format("AppSetting init failed, e", ex));
        }
    }

    public final int getDbSelectNum() {
        // Each call queues a non-forced update and returns the current value straight away. A
        // newer value appears only after a later fetch succeeds.
        ExecutorManager.executeLight(new SettingUpdateTask(this, false, "dbSelectNum"), "AppSetting_checkUpdate");
        return settings.dbSelectNum;
    }

    public final String[] getWebViewHosts() {
        ExecutorManager.executeLight(new SettingUpdateTask(this, false, "webViewHosts"), "AppSetting_checkUpdate");
        return settings.webViewHosts;
    }

    /**
     * 广告拉取失败次数+1
     * 如果达到广告失败阈值配置，标记广告拉取失败时间
     */
    public final void increaseRequestFailTimes() {
        try {
            // Counting is off while noFillMaxCount is 0 or less.
            if (settings.noFillMaxCount > 0) {
                int times = (Integer) PrefKeys.requestFailTimes.getValue();
                times += 1;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, increase newRequestAdFailTimes = " + times);
                PrefWriter.write(PrefKeys.requestFailTimes, Integer.valueOf(times));

                // With noFillMaxCount 3, the third failure stamps the time. Each further failure
                // stamps it again, which pushes the end of the freeze later.
                if (times >= settings.noFillMaxCount) {
                    PrefWriter.write(PrefKeys.requestFailTimestamp, System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " checkRequestFailTimes failed", ex);
        }
    }

    /**
     * For example, with noFillMaxCount 3, requestFailFreezeHours 2, a count of 3 and a stamp 1
     * hour old, requests are blocked. Once 2 hours have passed, the count and stamp are reset to 0
     * and the method returns false. Any exception gives false.
     */
    public final boolean isRequestBlocked() {
        try {
            final int maxCount = settings.noFillMaxCount;
            if (maxCount <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, ad blocking not enabled");
                return false;
            }
            int requestFailTimes = (Integer) PrefKeys.requestFailTimes.getValue();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, noFillMaxCount=" + maxCount
                    + " currentRequestAdFailTimes=" + requestFailTimes);
            if (requestFailTimes >= maxCount) {
                long requestFailTime = (Long) PrefKeys.requestFailTimestamp.getValue();
                int requestFailFreezeHours = settings.requestFailFreezeHours;
                if (Math.abs(System.currentTimeMillis() - requestFailTime) < (requestFailFreezeHours
                        * 3600 * 1000L)) {
                    return true;
                } else {
                    // 清理数据
                    PrefWriter.write(PrefKeys.requestFailTimes, Integer.valueOf(0));
                    PrefWriter.write(PrefKeys.requestFailTimestamp, Long.valueOf(0L));
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, not reached");
            }
        } catch (Exception ex) {
            // nothing to do
        }
        return false;
    }
}
