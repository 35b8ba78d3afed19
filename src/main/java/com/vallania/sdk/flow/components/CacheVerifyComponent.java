/*
 * Decides whether the ad unit named by the context's default ad model already has a usable cached
 * ad, and reports the answer through handleResult with error code 20106 on every failure. execute
 * rejects auto-load runs, a missing model, bidding requests and empty unit ids. When adType is 1,
 * it searches the database through queryCachedResponse. For other ad types it asks the flow's
 * custom event handler for the current ad sessions. Both searches end in onCacheQueryResult, which
 * puts the chosen response in the context under "cached_ad_response". If no response was chosen,
 * it falls back to "memory_cache_ad".
 */
package com.vallania.sdk.flow.components;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AdResponseStatusManager;
import com.vallania.sdk.base.common.AdStoreHolder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.vallania.sdk.base.common.setting.model.TimeoutSetting;
import com.vallania.sdk.base.common.util.AssetReadyChecker;
import com.vallania.sdk.base.common.util.ExpireTimeComparator;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 缓存校验组件实现类
 * 检查当前广告位是否存在可用的缓存广告
 */
@SceneComponent(value = "cache_verify", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class CacheVerifyComponent extends BaseComponent {
    
    @Override
    public final void execute(FlowContext flowContext, 
                       ComponentCallback callback, JSONObject sceneParams) {
        // Stored first, so every failure reported below carries this scene's id in its tracking
        // event.
        super.sceneParams = sceneParams;
        try {
            // 判断是否仅是autoLoad
            Boolean isAutoLoad = (Boolean) flowContext.get("is_auto_load");
            // A missing flag counts as not auto-load; only an explicit true stops here.
            if(isAutoLoad!=null&&isAutoLoad) {
                handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "auto load can not check cache"), flowContext);
                return;
            }

            AdModel adModel = (AdModel) flowContext.get("default_ad_model");
            if (adModel == null) {
                handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "default_ad_model is null in context"), flowContext);
                return;
            }
            
            // 判断是否bidding请求
            String bidingParams = (String) flowContext.get("bidToken");
            // Any non-empty bid token marks a bidding request, and cache lookup is refused for
            // those.
            if(!TextUtils.isEmpty(bidingParams)) {
                handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "bidding request can not check cache"), flowContext);
                return;
            }

            String adUnitId = adModel.getAdUnitId();
            ApiProviderManager apiProviderManager = ApiProviderManager.getInstance();
            // The provider is created lazily on the shared manager, so later callers reuse this
            // instance.
            if (apiProviderManager.databaseApiProvider == null) {
                apiProviderManager.databaseApiProvider = new DatabaseApiProvider();
            }
            // The result callback is empty, so verification goes on without waiting for this
            // request to finish.
            apiProviderManager.databaseApiProvider.execute("deleteByUnitId", adUnitId, null, flowContext, true, new ApiResultCallback() {
                @Override
                public void onResult(Object result) {
                }
            });


            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [CacheVerifyComponent] start, adUnitId = " + adUnitId);
            if (TextUtils.isEmpty(adUnitId)) {
                handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "Cache Verify, adUnitId is empty"), flowContext);
                return;
            }
            if (adModel.adType == 1) {
                // 支持从线上更新banner配置
                AppSettingManager appSettingManager = SettingsHolder.instance;
                // The settings update is only scheduled in the background, and the flag below is
                // read at once. This call therefore sees the settings as they were before the
                // update.
                ExecutorManager.execute(new SettingUpdateTask(appSettingManager, false, "onlyUseBannerFromNetwork"), "AppSetting_checkUpdate");
                // A bannerCacheVerify value of 0 turns the check off for this ad type.
                if (appSettingManager.settings.bannerCacheVerify == 0) {
                    handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "disable CacheVerify for Banner"), flowContext);
                    return;
                }
                queryCachedResponse(adUnitId, new ApiResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        onCacheQueryResult(flowContext, result, callback);
                    }
                });
                // This return keeps the banner path from also sending the custom session event
                // below.
                return;
            }
            // Both the success and the failure branches of the session lookup finish through this
            // single callback.
            final ApiResultCallback resultCallback = new ApiResultCallback() {
                @Override
                public void onResult(Object result) {
                    onCacheQueryResult(flowContext, result, callback);
                }
            };

            // 通过自定义事件获取当前广告会话，并从中选出可用的缓存广告
            try {
                HashMap<String, Object> dataMap = new HashMap<>();
                // The event name picks the handler's action. The callback stored under
                // "custom_params" is how the session list comes back to this component.
                dataMap.put("custom_event", "custom_obtain_current_ad_sessions");
                dataMap.put("custom_params", new ApiResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        try {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, result = " + result);
                            // A null or non-list result means there are no sessions, so it is
                            // reported as "no cache".
                            if (!(result instanceof List)) {
                                resultCallback.onResult(null);
                                return;
                            }
                            @SuppressWarnings("unchecked")
                            List<AdResponse> cachedList = (List<AdResponse>) result;
                            ArrayList<AdResponse> responseList = AdStoreHolder.campaignStore.getCampaignDatabase().filterByUnitId(adUnitId, cachedList, 3);

                            AdResponse validResponse = null;
                            for (AdResponse response : responseList) {
                                // The first filtered response whose resources pass the check wins.
                                // If the list is [A not ready, B ready, C ready], B is chosen.
                                if (AssetReadyChecker.checkResources(response, true)) {
                                    validResponse = response;
                                    break;
                                }
                            }
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, validResponse = " + validResponse);
                            resultCallback.onResult(validResponse);
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("custom_obtain_current_ad_sessions, Exception = ", e));
                            // Errors inside the handler's callback still end the flow with a null
                            // result, so the component always reaches a verdict here.
                            resultCallback.onResult(null);
                        }
                    }
                });
                flowContext.customEventHandler.handleEvent(dataMap);
            } catch (Exception e) {
                // If sending the event throws, it is treated as "no cached response". The memory
                // cache fallback can still give success.
                onCacheQueryResult(flowContext, null, callback);
            }
            
        } catch (Exception e) {
            // Any other exception in execute fails the component, and the exception message is
            // appended to the error.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Cache verification failed", e);
            handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "Cache verification failed " + e.getMessage()), flowContext);
        }
    }

    /**
     * 处理查询结果回调
     */
    public final void onCacheQueryResult(FlowContext flowContext,Object result, ComponentCallback componentCallback) {
        // Finds success in two steps. A response passed in wins and is stored in the context.
        // Otherwise success depends only on whether the context already holds "memory_cache_ad".
        boolean success = false;
        try {
            AdResponse cachedResponse=null;
            // 处理查询结果
            if (result != null && result instanceof AdResponse) {
                cachedResponse = (AdResponse)result;
            }

            if (cachedResponse != null) {
                flowContext.put("cached_ad_response", cachedResponse);
                success = true;
            } else {
                // In this fallback nothing is written to "cached_ad_response". If the stored
                // object is not an AdResponse, the cast throws and the catch below records
                // failure.
                AdResponse cache = (AdResponse) flowContext.get("memory_cache_ad");
                success = cache != null;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "handleQueryResult, e = ", e);
            success = false;
        }

        // Reporting has its own try. If handleResult throws while reporting success, a failure
        // carrying the exception message is reported instead.
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Cache verification finished, componentResult = " + success);

            if (success) {
                handleResult(componentCallback, true, null, flowContext);
            } else {
                handleResult(componentCallback, false, ComponentError.createCustomInternalMsg(20106, "Current no Cached response"), flowContext);
            }
        } catch (Exception e) {
            handleResult(componentCallback, false, ComponentError.createCustomInternalMsg(20106, "Cache verification failed " + e.getMessage()), flowContext);
        }
    }


    /**
     * 从数据库查询该广告位可用的缓存广告，结果通过回调返回
     */
    public static void queryCachedResponse(String adUnitId, ApiResultCallback callback) {
        // Schedules a settings refresh, then reads the database with the current settings. The
        // response it chooses is passed to the callback. If an exception occurs, the callback gets
        // null.
        try {
            AppSettingManager appSettingManager = SettingsHolder.instance;
            ExecutorManager.execute(new SettingUpdateTask(appSettingManager, false, "queryAdResponseFromDbOnce"), "AppSetting_checkUpdate");

            // The query mode comes from the app settings as they stand now, before the scheduled
            // refresh has run.
            ArrayList<AdResponse> result = AdStoreHolder.campaignStore.getCampaignDatabase().queryByUnitId(appSettingManager.settings.cacheQueryMode, adUnitId);
            AdResponse validResponse = null;
            // 按配置对缓存按过期时间排序
            AdUnitSettings timeoutSettings = AdTypeSettingsHolder.instance.getUnitSettings(AdFormat.BANNER);
            if(timeoutSettings.timeoutSetting == null) {
                // A missing timeout setting is replaced with a default instance that is stored
                // back into the shared settings. Later reads then find it.
                timeoutSettings.timeoutSetting = new TimeoutSetting();
            }
            // Only sortMode 1 reorders the list by expire time; any other value keeps the database
            // order.
            if(timeoutSettings.timeoutSetting.sortMode == 1) {
                Collections.sort(result, new ExpireTimeComparator());
            }
            for (AdResponse response : result) {
                boolean usedCache = AdResponseStatusManager.isUsed(response.getId());
                // A response counts only if it is not marked used and its resources are ready. If
                // the list is [A used, B not ready, C ready], C is chosen.
                if (!usedCache && AssetReadyChecker.checkResources(response, true)) {
                    validResponse = response;
                    break;
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, validResponse = " + validResponse);
            if (validResponse != null) {
                // The chosen response is marked as cache-verified before the callback runs, so the
                // mark is in place when the caller acts on it.
                AdResponseStatusManager.markAsCacheVerified(validResponse.getId());
            }
            callback.onResult(validResponse);
        } catch (Exception e) {
            callback.onResult(null);
        }
    }
}
