/*
 * Refills a controller's in-memory ad queue from campaigns stored in the local database, and
 * separately measures how many stored campaigns are still usable. The recovery entry points read a
 * page size from settings and pass it to recoveryImpl. recoveryImpl queries unexpired campaigns
 * that are not already queued, turns the ready ones into sessions through the host controller,
 * adds them, and sends a recovery_ad tracking event. Only an InterstitialAdController host can
 * receive recovered ads; any other host gets an empty result. The volatile recovering flag keeps
 * recoveries from overlapping, and the single-thread executor runs the asynchronous recovery and
 * check tasks one at a time in submission order.
 */
package com.vallania.sdk.base.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.vallania.sdk.base.common.setting.model.TimeoutSetting;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.base.common.util.ExpireTimeComparator;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告队列数据库恢复管理器
 * 负责从数据库中恢复广告数据
 */
public final class AdQueueRecoveryManager {
    /**
     * Controller whose queue supplies the existing response ids and receives the recovered
     * sessions; it also supplies the ad type and the conversion from response to session.
     */
    public final BaseAdController host;
    /**
     * One worker thread shared by recoverAdsAsync and checkDatabaseAsync, so a check queued after
     * a recovery waits until that recovery finishes.
     */
    public final ExecutorService executor;
    /**
     * Set while recoveryImpl runs, and a second call that sees it set returns false at once
     * instead of waiting. The synchronous path runs on the caller's thread, so this flag, not the
     * executor, is what keeps it apart from a background recovery.
     */
    public volatile boolean recovering = false;

    public AdQueueRecoveryManager(BaseAdController host) {
        this.host = host;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 异步检查数据库并尝试恢复广告数据
     * 会在后台线程执行，不阻塞主线程。
     *
     * @param unitId 广告单元ID
     */
    public final void recoverAdsAsync(String unitId) {
        // Fixed scene tag used for every log line and for the tracking event of a recovery started
        // here.
        String recoveryScene = "recovery_init";
        // An empty unit id is rejected on the calling thread, so no task is queued for it.
        if (TextUtils.isEmpty(unitId)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + recoveryScene + " >> UnitId is empty, skip recovery");
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                BannerLogFormatter.concat("AdQueueRecoveryManager" + recoveryScene + " >> Starting database recovery for unitId: ", unitId));

        // 在后台线程执行恢复操作
        executor.submit(() -> {
            try {
                runRecovery(unitId, recoveryScene);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> Database recovery failed"), e);
            }
        });
    }

    /**
     * 同步从数据库恢复一个可用广告
     *
     * @param unitId       广告单元ID
     * @param recoveryScene 触发场景
     * @return true 表示恢复流程已执行，false 表示参数无效、正在恢复或失败
     */
    public final boolean recoverAdFromDatabaseSync(String unitId, String recoveryScene) {
        // Returns false for an empty unit id without touching settings or the database.
        if (TextUtils.isEmpty(unitId)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> UnitId is empty, skip recovery"));
            return false;
        }
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + recoveryScene + " >> Starting database recovery for unitId: " + unitId);
            // 更新恢复页大小配置
            AppSettingManager settingManager = SettingsHolder.instance;
            // Asks for a refresh of the recovery size setting, then reads whatever value the
            // settings object holds at this moment.
            ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "recoveryFromDbSize"), "AppSetting_checkUpdate");
            int recoveryPageSize = settingManager.settings.recoveryFromDbSize;
            // A missing or non-positive configured size falls back to 3 here, unlike runRecovery,
            // which passes the value through and lets recoveryImpl stop on it. Example: a setting
            // of 0 still queries up to 3 campaigns, and at most one of them is queued because
            // onlyOne is true.
            if(recoveryPageSize <= 0){
                recoveryPageSize = 3;
            }
            return recoveryImpl(true, unitId, recoveryScene, recoveryPageSize);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> recoverAdFromDatabaseSync "), e);
            return false;
        }
    }

    /**
     * 执行恢复操作
     */
    public final void runRecovery(String unitId, String recoveryScene) {
        try {
            // 更新恢复页大小配置
            AppSettingManager settingManager = SettingsHolder.instance;
            // No default is applied here: a size of 0 or less reaches recoveryImpl, which logs and
            // returns without querying.
            ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "recoveryFromDbSize"), "AppSetting_checkUpdate");
            int recoveryPageSize = settingManager.settings.recoveryFromDbSize;

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + recoveryScene + " >> recovery page size: " + recoveryPageSize);

            // onlyOne is false, so every ready candidate in the page can be queued.
            recoveryImpl(false, unitId, recoveryScene, recoveryPageSize);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> Recovery process failed"), e);
        }
    }

    /**
     * 执行恢复的具体实现逻辑
     *
     * @param onlyOne          是否只恢复一个广告（即使恢复的数量 > 1）
     * @param unitId           广告单元ID
     * @param recoveryScene    恢复触发场景
     * @param maxRecoverySize  最大恢复数量
     * @return true 表示恢复流程已执行，false 表示正在恢复、数量无效或失败
     */
    public final boolean recoveryImpl(boolean onlyOne, String unitId, String recoveryScene, int maxRecoverySize) {
        // Returns without touching the flag, so the run already in progress still clears it when
        // done.
        if (recovering) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + recoveryScene + " >> Starting recovery, but current is recovering, return, unitId: " + unitId);
            return false;
        }
        recovering = true;

        boolean recoveryResult = false;
        try {
            // A non-positive size skips both the query and the tracking event and leaves the
            // result false.
            if (maxRecoverySize > 0) {
                long recoveryStartTime = System.currentTimeMillis(); // 记录恢复开始时间
                // 单次查询，直接获取限制数量的结果
                ArrayList<AdResponse> adResponses = queryValidAds(maxRecoverySize, unitId, recoveryScene);
                int addedCount = 0;
                int adResponsesSize = 0;
                if (!adResponses.isEmpty()) {
                    adResponsesSize = adResponses.size();
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Found " + adResponses.size() + " valid ads in database");
                    // 转换为 session 并添加到队列
                    addedCount = convertAdsToSessions(adResponses, onlyOne, recoveryScene);
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> No valid ads found in database");
                }
                long recoveryEndTime = System.currentTimeMillis();
                // 计算耗时
                long duration = recoveryEndTime - recoveryStartTime;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "AdQueueRecoveryManager" + recoveryScene + " >> recovery cost = " + duration);
                // 添加恢复埋点
                TrackEventData recoveryTrackData = new TrackEventData(
                        null,
                        "recovery_ad")
                        .putData("unit_id", unitId)
                        .putData("recovery_scene", recoveryScene)
                        .putData("ad_response_size", adResponsesSize)
                        .putData("recovery_size", addedCount)
                        .putData("duration", duration);
                TrackManager.getInstance().track(recoveryTrackData);
                // True means the query and tracking path completed, not that any ad was added;
                // recovery_size holds the added count.
                recoveryResult = true;
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "AdQueueRecoveryManager" + recoveryScene + " >> Max recovery size is less zero, stop recovery");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> Recovery recoveryImpl failed"), e);
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + recoveryScene + " >> finish recovery, recoveryResult: " + recoveryResult);
        // Reached after the try block whether it succeeded or caught an exception, so a failed
        // recovery does not block later ones.
        recovering = false;
        return recoveryResult;
    }
    
    /**
     * Reads the database without changing any queue. It counts the active, unexpired campaigns for
     * the unit and how many of them pass the readiness check, then logs both counts and sends a
     * check_database tracking event. handleRecovery is only recorded in that event.
     */
    public static void checkDatabase(String unitId, String recoveryScene, boolean handleRecovery) {
        long checkStartTime = System.currentTimeMillis();
        CampaignDao campaignDao = AdStoreHolder.campaignStore.getCampaignDatabase();
        ArrayList<AdResponse> response = new ArrayList<>();
        // 查询未过期的有效广告，按价格降序
        String sql = "SELECT * FROM zm_campaign WHERE unit_id = ?  AND campaign_status = 1 AND (create_time + expire) > "
                + System.currentTimeMillis() + " ORDER BY price DESC";
        try {
            SQLiteDatabase readableDatabase = campaignDao.dbHelper.getReadableDatabase();
            // A null or closed database leaves the list empty, and the event then reports zero
            // campaigns.
            if (!ObjectUtils.isNull(readableDatabase) && readableDatabase.isOpen()) {
                Cursor cursor = readableDatabase.rawQuery(sql, new String[]{unitId});
                while (cursor != null && cursor.moveToNext()) {
                    // Each row's campaign_data column is parsed into an AdResponse; a missing
                    // column throws and ends the loop.
                    response.add(AdResponse.toSimpleAdResponse(cursor.getString(cursor.getColumnIndexOrThrow("campaign_data"))));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A failure while reading is logged at debug level, and the counts then cover only the
            // rows read before it.
            DeveloperLog.LogD("CampaignDao", e.getMessage());
        }
        int readyCount = 0;
        for (AdResponse adResp : response) {
            // Builds a fresh FlowContext for each check, the same way convertAdsToSessions tests
            // readiness.
            if (AdReadyChecker.isAdResponseReady(adResp, new FlowContext(), true)) {
                readyCount++;
            }
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager >> check database for unitId: " + unitId + "   notExpiredCount = " + response.size() + "  readyResponseCount = "
                        + readyCount);
        // 计算耗时
        long checkEndTime = System.currentTimeMillis();
        long duration = checkEndTime - checkStartTime;
        // 添加检查数据库埋点
        TrackEventData checkTrackData = new TrackEventData(
                null,
                "check_database")
                .putData("unit_id", unitId)
                .putData("ad_response_size", response.size())
                .putData("ready_size", readyCount)
                .putData("check_scene", recoveryScene)
                .putData("is_handle_recovery", handleRecovery)
                .putData("duration", duration);
        TrackManager.getInstance().track(checkTrackData);
    }

    /**
     * 在后台线程检查数据库
     *
     * @param unitId       广告单元ID
     * @param recoveryScene 触发场景
     */
    public final void checkDatabaseAsync(String unitId, String recoveryScene, boolean handleRecovery) {
        // Unlike checkDatabase itself, this rejects an empty unit id before anything is queued.
        if (TextUtils.isEmpty(unitId)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager >> UnitId is empty, skip check");
            return ;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                BannerLogFormatter.concat("AdQueueRecoveryManager >> Starting check database for unitId: ", unitId));

        // 在后台线程执行检查操作
        executor.submit(() -> {
            try {
                checkDatabase(unitId, recoveryScene, handleRecovery);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "AdQueueRecoveryManager >> Database recovery failed", e);
            }
        });
    }

    /**
     * 从数据库查询有效的广告数据（单次查询）
     *
     * @param maxPageSize 最大查询数量
     * @return 有效的广告列表
     */
    public final ArrayList<AdResponse> queryValidAds(int maxPageSize, String unitId, String recoveryScene) {
        try {
            ArrayList<AdResponse> validRecoveryAds = new ArrayList<>();
            // Only an InterstitialAdController exposes the queue's response ids; for any other
            // host the empty list is returned.
            if (host instanceof InterstitialAdController) {
                InterstitialAdController contr = (InterstitialAdController) host;
                // 获取已存在的广告响应ID列表，用于排除重复
                ArrayList<String> existingResponseIds = contr.getResponseIds();

                // 查询时传入 existingResponseIds 作为排除参数
                ArrayList<AdResponse> recoveryAds = AdStoreHolder.campaignStore.getCampaignDatabase().queryValidCampaigns(unitId, existingResponseIds, maxPageSize);
                // 检查初始广告的广告类型
                AdFormat adType = AdFormat.fromType(host.adType);
                // For a banner unit the database order can be replaced. A missing timeoutSetting
                // is filled with a default one on the shared settings object, and sortMode 1
                // reorders the list with ExpireTimeComparator.
                if (adType == AdFormat.BANNER) {
                    AdUnitSettings adUnitSettings = AdTypeSettingsHolder.instance.getUnitSettings(adType);
                    if (adUnitSettings.timeoutSetting == null) {
                        adUnitSettings.timeoutSetting = new TimeoutSetting();
                    }
                    // 如果排序方式为 1，则对广告响应列表排序
                    if (adUnitSettings.timeoutSetting.sortMode == 1) {
                        Collections.sort(recoveryAds, new ExpireTimeComparator());
                    }
                }
                // 在内存中再次检查已存在的广告，排除重复的广告
                for (AdResponse ad : recoveryAds) {
                    if (!contr.containsResponseId(ad.getId())) {
                        validRecoveryAds.add(ad);
                    }
                }
            }
            return validRecoveryAds;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> Failed to query database"), e);
            // Any failure yields an empty list, which recoveryImpl logs as no valid ads.
            return new ArrayList<>();
        }
    }

    /**
     * 将广告响应转换为 AdSession2 并添加到队列
     *
     * @param adResponses 广告响应列表
     * @param onlyOne      是否只恢复一个广告（即使恢复的数量 > 1）
     * @return 成功添加到队列的广告数量
     */
    public final int convertAdsToSessions(ArrayList<AdResponse> adResponses, boolean onlyOne, String recoveryScene) {
        int addedCount = 0;
        try {
            // A non-interstitial host has no queue to add to, so nothing is converted and 0 is
            // returned.
            if (!(host instanceof InterstitialAdController)) {
                return 0;
            }
            InterstitialAdController contr = (InterstitialAdController) host;

            for (AdResponse adResponse : adResponses) {
                // 检查是否已存在相同 id 的广告（可能在查询后被添加）
                if (adResponse != null && adResponse.getId() != null && host instanceof InterstitialAdController &&
                        ((InterstitialAdController) host).containsResponseId(adResponse.getId())) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Skipping duplicate ad, adResponseId: " + adResponse.getId());
                    continue;
                }
                // 检查 adResponse 是否准备就绪
                if (!AdReadyChecker.isAdResponseReady(adResponse, new FlowContext(), true)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Skipping not ready ad, adResponseId: " + adResponse.getId());
                    continue;
                }
                // The host builds the session; a null result is dropped with only the log line
                // below.
                AdSession2 session = host.convertResponseToSession(adResponse, recoveryScene);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "AdQueueRecoveryManager" + recoveryScene + " >> create recovery session , adResponseId: " + adResponse.getId());
                if (session == null) {
                    continue;
                }
                // 检查 session 是否准备就绪
                if (!AdReadyChecker.isSessionReady(session)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Skipping not ready Session, adResponseId: " + adResponse.getId());
                    continue;
                }

                // 创建 session 后再次检查是否重复
                if (adResponse.getId() != null && host instanceof InterstitialAdController &&
                        ((InterstitialAdController) host).containsResponseId(adResponse.getId())) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Skipping duplicate ad 2, adResponseId: " + adResponse.getId());
                    continue;
                }
                contr.addSession(session);
                addedCount++;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "AdQueueRecoveryManager" + recoveryScene + " >> Converted ad: " + adResponse.getId() + " (price: " + adResponse.getPrice() + "), sessionId: " + session.sessionId);
                // With onlyOne set, the loop stops after the first session is added and later
                // candidates are never converted. Example: three ready responses with onlyOne true
                // give addedCount 1.
                if (onlyOne) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "AdQueueRecoveryManager" + recoveryScene + " >> Converted one ad to SessionQueue, break" );
                    break;
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + recoveryScene + " >> Added " + addedCount + " sessions to temp queue");
        } catch (Exception e) {
            // An exception in the middle of the loop keeps the sessions already added and returns
            // their count.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessageFormatter.format("AdQueueRecoveryManager", recoveryScene, " >> Failed to convert ads to sessions"), e);
        }
        return addedCount;
    }
}
