/*
 * Runs the SDK start-up steps in order on whatever thread executes it. It registers ad flows,
 * opens the track and campaign stores, sets the log level, privacy manager and app key, and marks
 * the SDK initialized. It then loads app settings, schedules ad type and ad unit settings loading
 * in the background, and configures the file cache and executors from those settings. Finally it
 * reports success to the callback and to waiting listeners on the main thread. An Exception
 * anywhere in the sequence clears the initialized flag and reports error 10101 instead; the
 * initializing flag is cleared and an m_init_sdk event is tracked in both cases.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.executor.ExecutorConfig;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.metadata.SdkMetaData;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.setting.AdTypeSettingInitTask;
import com.vallania.sdk.base.common.setting.AdTypeSettings;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AdUnitSettingInitTask;
import com.vallania.sdk.base.common.setting.AdUnitSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.base.manager.PrivacyStateHolder;
import com.vallania.sdk.flow.AdFlowManager;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.registry.AdFlowRegistry;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.track.TrackStore;
import com.vallania.sdk.track.TrackStoreHolder;
import com.vallania.sdk.track.db.TrackDao;
import com.vallania.sdk.utils.ActivityUtils;

public final class InitTask implements Runnable {
    public final Context context;
    /**
     * Read without a null check inside run, so a null config throws there and ends in the failure
     * path. Only the finally block guards against null.
     */
    public final SdkInitConfig config;
    public final SDKInitCallback callback;

    public InitTask(Context context, SdkInitConfig config, SDKInitCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
             // Start of the measured span whose length is tracked as duration in INIT_FINISHED.
             long startTime=System.currentTimeMillis();
            AdFlowManager adFlowManager = AdFlowManager.getInstance();
            new AdFlowRegistry(AppContextHolder.getInstance().getContext()).register(adFlowManager);
            AdFlowConfig.getInstance();
            TrackStore trackStore = TrackStoreHolder.instance;
            Context context = this.context;
            // Track store setup has its own catch, so a database failure here is swallowed and
            // start-up continues. A null context skips the setup entirely.
            try {
                if (!ObjectUtils.isNull(context)) {
                    trackStore.context = context;
                    (trackStore.trackDao = new TrackDao(context)).init();
                }
            } catch (Exception ignored) {

            }
            ApiProviderManager.getInstance().init();

             // Applied before the first log call below, so the start-up events are logged at the
             // configured level.
             VallaniaLog.setLogLevel(config.logLevel);
            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_STARTED);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "SDK initialize has been called with ad unit: "
            );
            PrivacyStateHolder.instance.tcfManager=TcfManager.INSTANCE;
            SdkMetaData metaDataManager = MetaDataHolder.instance;
            metaDataManager.appKey = this.config.appKey;
            // Unlike the track store, CampaignDao construction has no local catch. If it throws,
            // the whole start-up fails.
            CampaignStore campaignStore = AdStoreHolder.campaignStore;
            Context context2 = this.context;
            if (!ObjectUtils.isNull(context2)) {
                campaignStore.appContext = context2;
                campaignStore.campaignDb = new CampaignDao(context2);
            }
            // Set before settings and executors exist. Any later Exception resets the flag to
            // false in the catch.
            VallaNiaAds.getSdkInitializedFlag().set(true);
            TrackManager.getInstance().track(new TrackEventData(null, "INIT_STARTED")
                    .putData("describe", "SDK initialization started"));
            // Loaded synchronously because its settings are read further down to build the
            // executor configuration.
            AppSettingManager appSettingManager = SettingsHolder.instance;
            appSettingManager.init();
            AdTypeSettings adTypeSettings2 = AdTypeSettingsHolder.instance;
            // The ad type and ad unit settings load on the light executor. run can therefore
            // report success before they finish.
            ExecutorManager.executeLight(new AdTypeSettingInitTask(adTypeSettings2), "AdTypeSetting-init");

            AdUnitSettingManager adUnitSettingManager= AdUnitSettingsHolder.instance ;
            ExecutorManager.executeLight(new AdUnitSettingInitTask(adUnitSettingManager), "AdUnitSetting-init");
            FileCache.init();
            // Executors are reconfigured from the executor section of the app settings after the
            // two light tasks above were already submitted.
            ExecutorManager.initExecutors(ExecutorConfig.fromSetting(appSettingManager.settings.getConfig().executorSetting), true);
            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_FINISHED, "SDK FINISH");
            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, "init success");

            // The direct callback is answered before any listeners that queued while start-up was
            // running; both get true and a null error.
            VallaNiaAds.safeCallbackOnMainThread(this.callback, true, null);
            VallaNiaAds.answerWaitingListeners(true, null);
            ActivityUtils.init();
            // Milliseconds since startTime. For example, a start of 1000 and an end of 1350 give
            // 350.
            long duration = System.currentTimeMillis()-startTime;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK init duration:" + duration);

            TrackManager.getInstance().track(new TrackEventData(null, "INIT_FINISHED")
                    .putData("describe", "SDK initialized and ready")
                    .putData("duration", duration));
        } catch (Exception e) {
            VallaNiaAds.getSdkInitializedFlag().set(false);
            TrackManager.getInstance().track(new TrackEventData(null, "INIT_FAILED")
                    .putData("init_failed_reason", "SDK initialized failed" + e.getMessage()));
            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_FAILED, "SDK initialization failed: " + e.getMessage());

            // The same error code 10101 goes to the direct callback and to all waiting listeners.
            VallaNiaAds.safeCallbackOnMainThread(this.callback, false, ComponentError.create(10101));
            VallaNiaAds.answerWaitingListeners(false, ComponentError.create(10101));

        } finally {
            // Runs after success and after failure, so a new start-up attempt is no longer
            // blocked.
            VallaNiaAds.getSdkInitializingFlag().set(false);

            TrackManager.getInstance().track(
                    new TrackEventData(null, "m_init_sdk")
                            .putData("app_key", this.config == null ? "" : this.config.appKey)
                            .putData("sdk_version", "2.0.4.0")
            );
        }
    }
}
