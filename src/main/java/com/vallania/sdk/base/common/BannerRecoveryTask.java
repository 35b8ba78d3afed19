/*
 * Runs on a worker to rebuild a banner ad session for one unit id from ad responses stored in the
 * local campaign database. It queues a settings update check, reads the database query limit from
 * the current settings and queries stored responses for the unit. The first response that is not
 * marked used and passes the readiness check is converted to a session through the recovery
 * manager's host, tagged "banner_recovery". The controller's showAfterRecovery is called once at
 * the end in every case, with null when no session was built.
 */
package com.vallania.sdk.base.common;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.flow.context.FlowContext;

import java.util.ArrayList;
import java.util.Iterator;

public final class BannerRecoveryTask implements Runnable {

    public final AdQueueRecoveryManager recoveryManager;
    public final BannerAdController callback;
    public final String unitId;

    public BannerRecoveryTask(AdQueueRecoveryManager manager, BannerAdController cb, String id) {
        recoveryManager = manager;
        callback = cb;
        unitId = id;
    }

    @Override
    public final void run() {
        // Stays null on every failure path (empty id, no stored responses, no usable response,
        // exception), so the final callback receives null.
        AdSession2 session = null;
        try {
            if (TextUtils.isEmpty(unitId)) {
                VallaniaLog.log(CUSTOM, "AdQueueRecoveryManager [recoveryBannerSession] >> UnitId is empty, skip recovery");
            } else {
                AppSettingManager settingManager = SettingsHolder.instance;
                // The update check is handed to the executor and not awaited, so the limit read
                // next comes from the settings as they stand now.
                ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "queryAdResponseFromDbOnce"), "AppSetting_checkUpdate");
                int queryLimit = settingManager.settings.dbQueryLimit;
                ArrayList responses = AdStoreHolder.campaignStore.getCampaignDatabase().queryAdResponses(queryLimit, unitId);
                if (!responses.isEmpty()) {
                    // Take the first stored response that is not in use and still passes the validity check
                    Iterator iterator = responses.iterator();
                    AdResponse response = null;
                    while (iterator.hasNext()) {
                        AdResponse candidate = (AdResponse) iterator.next();
                        // Candidates are tried in the order the query returns them, each with a
                        // fresh FlowContext; if the first is used and the second is ready, the
                        // second is chosen.
                        if (!AdResponseStatusManager.isUsed(candidate.getId())
                                && AdReadyChecker.isAdResponseReady(candidate, new FlowContext(), true)) {
                            response = candidate;
                            break;
                        }
                    }
                    if (response == null) {
                        VallaniaLog.log(CUSTOM, "AdQueueRecoveryManager [recoveryBannerSession] >> can not find ad adresponse for recovery");
                    } else {
                        session = recoveryManager.host.convertResponseToSession(response, "banner_recovery");
                    }
                } else {
                    VallaniaLog.log(CUSTOM, "AdQueueRecoveryManager [recoveryBannerSession] >> no valid response in db, skip recovery");
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the session conversion, is logged and swallowed so
            // the callback below is still reached.
            VallaniaLog.log(CUSTOM, BannerLogFormatter.format("AdQueueRecoveryManager [recoveryBannerSession] >> Exception : ", e));
        }
        // Sits outside the try so the controller is always told the outcome of the recovery
        // attempt.
        callback.showAfterRecovery(session);
    }
}
