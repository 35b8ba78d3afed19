/*
 * Decides whether a flow may start an automatic load and whether a session has a showable ad.
 * isSessionReady calls getReadyAd, which tries the FlowContext entry "adResponse" before
 * "cached_ad_response" and passes each one to isAdResponseReady. That method gets its answer from
 * the IsReady ApiProvider, and the chosen ad and its source label are then written back into the
 * session's FlowContext. Settings come from the shared SettingsHolder.instance, and a
 * SettingUpdateTask for the setting's key is handed to ExecutorManager before each read. All
 * methods are static and report failures as false or null after logging.
 */
package com.vallania.sdk.base.common.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.AdSession2;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProvider;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.IsReadyApiProvider;
import com.vallania.sdk.flow.context.FlowContext;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdReadyChecker {

    /**
     * Applies its gates in this order: a non-empty format, requests not blocked, the trigger
     * listed in autoLoadTriggers, then either the banner bypass or the Wi-Fi, count and interval
     * limits. autoLoadCount is state owned by the caller and is incremented only when every limit
     * passes, so a rejected attempt never uses up a slot. lastAutoLoadTime is subtracted from
     * SystemClock.elapsedRealtime(), so it must come from that clock, in milliseconds.
     */
    public static boolean isCanStartAutoLoad(FlowContext ctx, String adFormat, int trigger, AtomicInteger autoLoadCount, long lastAutoLoadTime) {
        try {
            // An empty adFormat disables auto load.
            if (TextUtils.isEmpty(adFormat)) {
                return false;
            } else {
                AppSettingManager settingManager = SettingsHolder.instance;
                if (settingManager.isRequestBlocked()) {
                    return false;
                } else {
                    // The trigger list is read right after the task is handed off, without waiting
                    // for the task here.
                    ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "autoLoadTrigger"), "AppSetting_checkUpdate");
                    int[] autoLoadTriggers = settingManager.settings.autoLoadTriggers;
                    // A missing trigger list means that no trigger qualifies.
                    if (autoLoadTriggers == null) {
                        return false;
                    } else {
                        boolean triggerMatch = false;

                        // Linear scan of the configured triggers: with triggers {1, 3}, trigger 3
                        // matches and trigger 2 returns false.
                        for(int adResponse : autoLoadTriggers) {
                            if (adResponse == trigger) {
                                triggerMatch = true;
                                break;
                            }
                        }

                        if (!triggerMatch) {
                            return false;
                        } else {
                            // Banner and banner-video ads stored under "show_ad" return true here.
                            // They skip the Wi-Fi, count and interval limits and leave
                            // autoLoadCount unchanged.
                            AdResponse showAd = (AdResponse)ctx.get("show_ad");
                            if (showAd != null && (showAd.isBannerAdType() || showAd.isBannerVideoAdType())) {
                                return true;
                            } else {
                                settingManager = SettingsHolder.instance;
                                ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "autoLoadWifiOnly"), "AppSetting_checkUpdate");
                                // When autoLoadWifiOnly is 1, any connect type other than 2 blocks
                                // auto load; any other flag value turns this gate off.
                                if (settingManager.settings.autoLoadWifiOnly == 1 && MetaDataHolder.instance.getConnectType() != 2) {
                                    return false;
                                } else {
                                    ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "autoLoadMaxCount"), "AppSetting_checkUpdate");
                                    // The limit is reached when the count is at or above the
                                    // maximum: with autoLoadMaxCount 3, counts 0 to 2 pass and
                                    // count 3 fails. A maximum of 0 or less blocks every attempt.
                                    if (settingManager.settings.autoLoadMaxCount <= autoLoadCount.get()) {
                                        return false;
                                    } else {
                                        ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "autoLoadInterval"), "AppSetting_checkUpdate");
                                        // The time since the last load must be at least
                                        // autoLoadInterval. With an interval of 30000, a last load
                                        // at 10000 and now at 35000, the gap is 25000, so this
                                        // returns false; at 40000 it passes.
                                        if (settingManager.settings.autoLoadInterval > SystemClock.elapsedRealtime() - lastAutoLoadTime) {
                                            return false;
                                        } else {
                                            autoLoadCount.incrementAndGet();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any runtime failure, such as a null ctx or a missing settings object, is logged and
            // treated as not allowed.
            VallaniaLog.log(AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [AdControllerUtil] isCanStartAutoLoad Failed: ", ex));
            return false;
        }
    }


    /**
     * On success it stores the chosen ad as "current_ad" together with its id and source, and
     * clears "lastShowFailReason". When no ad is found it records that reason instead. A null
     * session returns false without touching any context.
     */
    public static boolean isSessionReady(AdSession2 adSession) {
        if (adSession == null) {
            return false;
        } else {
            try {
                // 获取下一个可用广告
                AdResponse adResponse = getReadyAd(adSession);
                if (adResponse == null) {
                    adSession.session.flowContext.put("lastShowFailReason", "no available adResponse");
                    return false;
                }

                // 将找到的可用广告存入上下文
                adSession.session.flowContext.put("current_ad", adResponse);
                adSession.session.flowContext.put("current_used_ad_id", adResponse.getId());

                // 记录详细的广告源信息
                String adSource = getAdSource(adResponse, adSession);
                adSession.session.flowContext.put("current_used_ad_source", adSource);

                // Removing the reason last stops a failure message from an earlier call from
                // surviving a successful check.
                adSession.session.flowContext.remove("lastShowFailReason");
                return true;
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "Session ready check failed", e);
                return false;
            }
        }
    }

    /**
     * Returns the first ready candidate, the network ad before the cached ad, or null. A candidate
     * that is present but not ready falls through to the next one. No null check is made here, so
     * the session and its flow context must be non-null.
     */
    public static AdResponse getReadyAd(AdSession2 adSession) {
        FlowContext ctx = adSession.session.flowContext;

        // 优先检查网络返回的广告
        AdResponse networkAd = (AdResponse) ctx.get("adResponse");
        if (networkAd != null) {
            // 使用包含资源检查的完整验证
            AppSettingManager settingManager = SettingsHolder.instance;
            // The checkReadyWithIO flag is fetched separately for each candidate and passed
            // unchanged to the IsReady provider.
            ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "checkReadyWithIO"), "AppSetting_checkUpdate");
            boolean checkReadyWithIO = settingManager.settings.checkReadyWithIO;

            if (isAdResponseReady(networkAd, ctx, checkReadyWithIO)) {
                VallaniaLog.log(AdLogEvent.CUSTOM, "Using network ad: " + networkAd.getId());
                return networkAd;
            }
        }

        // 如果网络广告不可用，检查缓存广告
        AdResponse cachedAd = (AdResponse) ctx.get("cached_ad_response");
        if (cachedAd != null) {
            // 使用包含资源检查的完整验证
            AppSettingManager settingManager = SettingsHolder.instance;
            ExecutorManager.executeLight(new SettingUpdateTask(settingManager, false, "checkReadyWithIO"), "AppSetting_checkUpdate");
            boolean checkReadyWithIO = settingManager.settings.checkReadyWithIO;

            if (isAdResponseReady(cachedAd, ctx, checkReadyWithIO)) {
                VallaniaLog.log(AdLogEvent.CUSTOM, "Using cached ad: " + cachedAd.getId());
                return cachedAd;
            }
        }

        // 没有找到可用广告
        VallaniaLog.log(AdLogEvent.CUSTOM, "No available ad found");
        return null;
    }

    /**
     * Identifies the source by comparing ids, not object identity. An ad whose id matches the
     * network entry reports "network" even when the cached entry has the same id; no match gives
     * "unknown".
     */
    public static String getAdSource(AdResponse adResponse, AdSession2 adSession2) {
        FlowContext ctx = adSession2.session.flowContext;
        // 检查是哪个来源的广告
        AdResponse networkAd = (AdResponse) ctx.get("adResponse");
        if (networkAd != null && networkAd.getId().equals(adResponse.getId())) {
            return "network";
        }
        AdResponse cachedAd = (AdResponse) ctx.get("cached_ad_response");
        if (cachedAd != null && cachedAd.getId().equals(adResponse.getId())) {
            return "cache";
        }
        return "unknown";
    }

    /**
     * Returns false for a null ad or context, a status of 2, a reported exception or any thrown
     * exception. Otherwise the answer is whatever the callback left in the holder.
     */
    public static boolean isAdResponseReady(AdResponse adResponse, FlowContext ctx, boolean checkReadyWithIO) {
        if (adResponse != null && ctx != null) {
            try {
                if (adResponse.getStatus() == 2) {
                    return false;
                }

                // A registered "IsReady" provider takes precedence. When none is registered, a new
                // IsReadyApiProvider is built so the check still runs.
                ApiProvider provider = ApiRegistry.INSTANCE.getProvider("IsReady");
                if (provider == null) {
                    provider = new IsReadyApiProvider();
                }

                HashMap<String,AdResponse> params = new HashMap();
                params.put("adResponse", adResponse);
                // Single-element arrays let IsReadyCallback pass a result and an error back out of
                // the call. Both start at their defaults, false and null.
                final boolean[] isReadyHolder = {false};
                final Exception[] checkExceptionHolder = {null};

                ((ApiProvider)provider).execute("checkWithConfig", params, null, ctx, checkReadyWithIO, new IsReadyCallback(isReadyHolder, checkExceptionHolder));

                // The holders are read as soon as execute returns, so only a result delivered by
                // then counts; otherwise the default false is returned. A reported exception wins
                // over any ready flag.
                if (checkExceptionHolder[0] != null) {
                    VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "IsReady check failed for ad: " + adResponse.getId(), checkExceptionHolder[0]);
                    return false;
                } else {
                    return isReadyHolder[0];
                }
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "isAdResponseReady failed for ad: " + adResponse.getId(), e);
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Picks an ad without any readiness check, in the order cached, memory, network, and labels
     * the choice. When neither cache key is set, the network pair is returned even if "adResponse"
     * is absent, so its first element can be null.
     */
    public static Pair<AdResponse, String> getAdWithSource(FlowContext ctx) {
        if (ctx.get("cached_ad_response") != null) {
            return new Pair((AdResponse)ctx.get("cached_ad_response"), "cached");
        } else {
            return ctx.get("memory_cache_ad") != null ?
                    new Pair((AdResponse)ctx.get("memory_cache_ad"), "memory")
                    : new Pair((AdResponse)ctx.get("adResponse"), "network");
        }
    }
}
