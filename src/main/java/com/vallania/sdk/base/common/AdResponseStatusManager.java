/*
 * Keeps a process-wide set of ad response ids that are in use for banner ads, so other code can
 * ask whether a response is already taken. Ids are added when a banner flow marks a response as
 * used or when a cached response is verified. They are removed when a banner flow completes, using
 * the responses stored in its FlowContext. Every operation does nothing or returns false unless
 * the saveAdUseStatusForBanner setting equals 2, and exceptions are logged instead of thrown.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AdResponseStatusManager {

    /**
     * Shared by all threads without locking: CopyOnWriteArraySet ignores duplicate adds and
     * iterates over a snapshot while other threads add or remove.
     */
    public static final CopyOnWriteArraySet<String> usingAdIds =
            new CopyOnWriteArraySet<>();


    public static void markAsUsing(FlowContext context, String adResponseId) {
        try {
            if (context == null || TextUtils.isEmpty(adResponseId)) {
                return;
            }
            // 只对banner进行判断
            int currentAdType = getAdType(context);
            // Ad type 1 is the only type tracked; a context without a default_ad_model yields 0
            // and is ignored.
            if (currentAdType != 1 || !isUseStatusEnabled()) {
                return;
            }

            // 跳过展示广告
            if (!context.has("show_ad")) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdResponseStatusManager] add response to set with v3, id = " + adResponseId);
                usingAdIds.add(adResponseId);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] markAsUsing, Exception = ", e));
        }
    }

    public static void markAsCacheVerified(String adResponseId) {
        try {
            // There is no ad type check here, so any verified cached response is recorded while
            // the setting is on.
            if (TextUtils.isEmpty(adResponseId) || !isUseStatusEnabled()) {
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdResponseStatusManager] add response to set with CacheVerify, id = " + adResponseId);
            usingAdIds.add(adResponseId);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] markAsUsing, Exception = ", e));
        }
    }

    public static void printUsingIds(String traceId) {
        try {
            for (String id : usingAdIds) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, traceId + "  >> [AdResponseStatusManager] printUsingIds, current use id = " + id);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] printUsingId, Exception = ", e));
        }
    }

    public static void markAsAllCompleted(FlowContext context) {
        try {
            // Removal is gated by the same ad type and setting checks as adding.
            if (context == null || getAdType(context) != 1 || !isUseStatusEnabled()) {
                return;
            }

            // 从使用中的集合里移除上下文中的 response id
            if (context.has("adResponse")) {
                // Both the adResponse and cached_ad_response entries are removed. A value that is
                // not an AdResponse throws at the cast, which is logged and stops any further
                // removal.
                Object cachedResponseObj = context.get("adResponse");
                AdResponse cachedResponse = (AdResponse) cachedResponseObj;
                if (cachedResponse != null) {
                    String adId = cachedResponse.getId();
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdResponseStatusManager] remove adResponse, id = " + adId);
                    usingAdIds.remove(adId);
                }
            }

            if (context.has("cached_ad_response")) {
                Object cachedResponseObj = context.get("cached_ad_response");
                AdResponse cachedResponse = (AdResponse) cachedResponseObj;
                if (cachedResponse != null) {
                    String adId = cachedResponse.getId();
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdResponseStatusManager] remove cached_ad_response, id = " + adId);
                    usingAdIds.remove(adId);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] markAsAllCompleted, Exception = ", e));
        }
    }

    public static boolean isUseStatusEnabled() {
        AppSettingManager settingManager = SettingsHolder.instance;
        // Submits a settings refresh on every call and decides from the value the settings object
        // holds at this moment.
        ExecutorManager.execute(new SettingUpdateTask(settingManager, false, "isSaveAdUseStatusForBanner"), "AppSetting_checkUpdate");
        return settingManager.settings.saveAdUseStatusForBanner == 2;
    }

    public static boolean isUsed(String adResponseId) {
        try {
            if (TextUtils.isEmpty(adResponseId)) {
                return false;
            }
            if (!isUseStatusEnabled()) {
                return false;
            }
            boolean contains = usingAdIds.contains(adResponseId);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdResponseStatusManager] isUsed , id = "
                    + adResponseId + "   result = " + contains);
            return contains;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] isUsed, Exception = ", e));
            return false;
        }
    }

    /**
     * Returns 0 when the context has no default_ad_model or its value is not an AdModel, and 0
     * never matches the banner type 1.
     */
    public static int getAdType(FlowContext context) {
        try {
            AdModel adModel = (AdModel) context.get("default_ad_model");
            if (adModel != null) {
                return adModel.adType;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("[AdResponseStatusManager] getAdTypeWithContext, Exception = ", e));
        }
        return 0;
    }
}
