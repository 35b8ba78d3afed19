/*
 * Decides whether an analytics event is sent and hands accepted events to the shared logging API
 * provider under the collect action. Each event gets a priority from two fixed name lists.
 * Do-not-track, a settings list of muted priorities, the reportAllEvents switch and the
 * isBlackDevice check can then drop it; critical events are exempt from the muted list and the
 * switch. getInstance returns the holder singleton once the SDK is initialized and a new,
 * unregistered instance otherwise.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.LoggingApiProvider;

import java.util.Arrays;
import java.util.List;

public final class TrackManager {

    /**
     * Static, so each TrackManager constructed after SDK initialization replaces the session seen
     * through every instance.
     */
    public static TrackSession tracker;

    /**
     * Taken from ApiProviderManager; stays null when the instance is built before the SDK is
     * initialized.
     */
    public LoggingApiProvider loggingApiProvider;

    /* -------------------- Getter & Create -------------------- */

    public static TrackManager getInstance() {

        // Before initialization, or if the check throws, a new instance is built on every call;
        // its provider is null, so tracking stops at the provider check.
        try{
            if (VallaNiaAds.isSdkInitialized())
                return TrackManagerHolder.instance;

        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> TrackManager getInstance failed: ", e));
        }
       return new TrackManager();
    }

    public TrackManager() {
        // Init TrackSession when SDK has been initialized.
        if (VallaNiaAds.isSdkInitialized()) {
            tracker = new TrackSession();
          ApiProviderManager apiProviderManager = ApiProviderManager.getInstance();
          // Created on first need, so instances built after initialization share one provider.
          if (apiProviderManager.loggingApiProvider == null) {
            apiProviderManager.loggingApiProvider = new LoggingApiProvider();
          }
          loggingApiProvider = apiProviderManager.loggingApiProvider;
        }
    }

    /* -------------------- EventType Enum -------------------- */

    /**
     * Orderly or Lifecycle Event
     */
    public static final List criticalEvents = Arrays.asList(
            "load",
            "load_success",
            "load_failed",
            "show",
            "imp",
            "reward",
            "show_failed",
            "click",
            "crash"
    );

    /**
     * High priority data
     */
    public static final List priorityEvents = Arrays.asList(new String[]{
            "INIT_STARTED",
            "INIT_FAILED",
            "load_request",
            "request_success",
            "request_failed",
            "load_ready",
            "isReady",
            "track_imp",
            "track_click",
            "close",
            "m_campaign_filtered",
            "load_lifecycle",
            "ad_expire",
            "ad_download_fail",
            "ad_render_fail",
            "ad_check_install_fail",
            "recovery_ad",
            "check_database",
            "adapter_load",
            "adapter_show",
            "adapter_load_success",
            "adapter_load_failed",
            "adapter_imp",
            "adapter_show_failed",
            "adapter_click",
            "adapter_destroy",
            "adapter_bid_win",
            "adapter_bid_loss",
            "imp_callback",
            "endcard_show_callback",
            "ad_close_callback",
            "show_error_callback",
            "track_reward",
            "leave_app",
            "view_visible",
            "imp_standard",
            "banner_destroy"
    });

    /* -------------------- Switcher -------------------- */

    public boolean reportAllEvents = true;

    /* -------------------- Tracker Methods -------------------- */
    public final void track(TrackEventData eventData) {
        try {
            if (VallaNiaAds.isDoNotTrackStatus()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Metrics track , user set do_not_track, return");
                return;
            }

            // Priority 2 for names in criticalEvents, 1 for priorityEvents and 0 for anything
            // else, including a null or empty name; matching is exact and case-sensitive, so
            // "Load" gets 0.
            int eventPriority = 0;
            String eventType = eventData.eventName;
            if (!TextUtils.isEmpty(eventType)) {
                if (criticalEvents.contains(eventType))
                    eventPriority = 2; // criticalEvents
                else if (priorityEvents.contains(eventType))
                    eventPriority = 1; // priorityEvents
            }

            // Refresh the eventNotReportPriority setting
            AppSettingManager instance = SettingsHolder.instance;
            // The refresh is only submitted; the array read next is whatever the settings object
            // holds now.
            ExecutorManager.execute(new SettingUpdateTask(instance, false, "eventNotReportPriority"),
                    "AppSetting_checkUpdate");
            int[] l = instance.settings.eventNotReportPriority;
            // Muted priorities never apply to critical events: with [0, 1] only critical events
            // pass, and a listed 2 has no effect.
            if(l != null && eventPriority != 2){ 
                for(int i : l){
                    if(i == eventPriority)
                        return;
                }
            }

            // If reportAllEvents is false, then not report low priorityEvents.
            if (eventPriority != 2 && !reportAllEvents)
                return;

            // Checked after the priority filters, so it drops critical events as well.
            if (SettingsHolder.instance.isBlackDevice())
                return;

          // Uses the provider of whatever getInstance returns, not this instance's field, so a
          // TrackManager that is not the singleton still reports through the singleton's provider
          // once the SDK is initialized.
          LoggingApiProvider provider = TrackManager.getInstance().loggingApiProvider;
          if(provider == null){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Metrics track failed,loggingApiProvider is null!");
            return;
          }
          provider.execute("collect", eventData, null, null, true, null);
        } catch (Exception e) {
            // A null eventData fails when its name is read and is logged here like any other
            // error.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, e);
        }
    }
}
