/*
 * Holds the app-level settings and turns settings JSON into them. fromJson starts from a fresh
 * object whose field initialisers are the defaults, and it overwrites only the keys present in the
 * text, so a partial answer keeps the defaults for the rest. The parsed JSON object itself is
 * kept, and toJson and toString give it back. The nested AdFlow, SdkConfig and RequestConfig
 * objects are created once per instance and filled in place, and their getters hand out those same
 * objects.
 */
package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.setting.model.config.ExecutorSetting;
import com.vallania.sdk.base.common.setting.model.config.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app-level settings sent by /appsetting; every field has a working default for when nothing
 * has been fetched yet.
 */
public final class AppSettingResponse {
    public int blackDevice;
    public int blackDeviceFreezeDuration = 24;
    public int fetchIntervalHours = 6;
    public String adFlowVersion = "";
    public JSONObject adFlowConfig;
    public int crashReportSwitch;
    public double metricsSampleRate = 1.0;
    public int dbSelectNum = 5;
    public String[] webViewHosts = new String[0];
    public int noFillMaxCount;
    public int requestFailFreezeHours;
    public String tokenPrefix = CommonConstants.AD_BIDDING_DEFAULT_TOKEN_PREFIX;
    public int[] eventNotReportPriority;
    public String testIds = "";
    public String eventUrl = "";
    public int loadAdByConfigThread;
    public int recoveryFromDbSize = 3;
    public int dbQueryLimit = 3;
    public int cacheQueryMode;
    /** 0 turns the banner cache check off. */
    public int bannerCacheVerify = 1;
    /** 2 keeps the ads a banner uses from being shown twice. */
    public int saveAdUseStatusForBanner = 2;
    public boolean checkReadyWithIO = true;
    public long webviewReadyTimeoutMs = 10000;
    public String[] httpsDomains;
    public int ort;
    public String groupId = "";
    public int[] autoLoadTriggers;
    public int autoLoadWifiOnly;
    public int autoLoadMaxCount;
    public long autoLoadInterval;
    /** 1 shows full-screen ads' disclaimers on their end cards. */
    public int disclaimerType;

    /**
     * Starts as an empty object, so settings built from empty text serialise as "{}". After
     * parsing it is the whole answer, including keys that no field reads.
     */
    private JSONObject source = new JSONObject();
    private final AdFlow adFlow = new AdFlow();
    private final SdkConfig config = new SdkConfig();
    private final RequestConfig requestConfig = new RequestConfig();

    public static final class AdFlowSwitch {
        public boolean inApp = true;
    }

    public static final class AdFlow {
        public final AdFlowSwitch config = new AdFlowSwitch();
    }

    /**
     * Defaults shared by both retry configs: a 10000 ms timeout, one retry and a backoff
     * multiplier of 1.
     */
    public static final class HttpRetry {
        public int timeoutMs = 10000;
        public int maxRetries = 1;
        public float backoffMultiplier = 1f;

        /**
         * Fills the given object in place and returns it. A null object or a missing key leaves
         * the current value, so {"maxRetries":3} gives 10000 ms, 3 retries and backoff 1.0.
         */
        static HttpRetry parse(JSONObject json, HttpRetry retry) {
            if (json != null) {
                retry.timeoutMs = json.optInt("timeoutMs", retry.timeoutMs);
                retry.maxRetries = json.optInt("maxRetries", retry.maxRetries);
                retry.backoffMultiplier = (float) json.optDouble("backoffMultiplier", retry.backoffMultiplier);
            }
            return retry;
        }
    }

    public static final class RetryConfig {
        /**
         * Two separate instances, so parsing httpRetry never changes trackHttpRetry.
         */
        public HttpRetry httpRetry = new HttpRetry();
        public HttpRetry trackHttpRetry = new HttpRetry();
    }

    public static final class RequestConfig {
        public final RetryConfig retryConfig = new RetryConfig();
    }

    /**
     * Returns the live object, so changes made through it are seen by every holder of these
     * settings.
     */
    public AdFlow getAdFlow() {
        return adFlow;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    /** The settings in the JSON text; empty text gives the defaults. */
    public static AppSettingResponse fromJson(String text) throws Exception {
        AppSettingResponse r = new AppSettingResponse();
        // TextUtils.isEmpty also accepts null, so a null or empty body yields all defaults.
        if (TextUtils.isEmpty(text)) {
            return r;
        }
        // Text that is not a JSON object throws here, and the exception leaves fromJson for its
        // caller to handle.
        JSONObject json = new JSONObject(text);
        r.source = json;
        // Each opt call falls back to the value already in the field. Numeric values are coerced,
        // so 2.9 in the JSON reads as 2 for an int field.
        r.blackDevice = json.optInt("blackDevice", r.blackDevice);
        r.blackDeviceFreezeDuration = json.optInt("blackDeviceFreezeDuration", r.blackDeviceFreezeDuration);
        r.fetchIntervalHours = json.optInt("fetchIntervalHours", r.fetchIntervalHours);
        r.adFlowVersion = json.optString("adFlowVersion", r.adFlowVersion);
        // No default here: the field becomes null when the key is absent or is not an object.
        r.adFlowConfig = json.optJSONObject("adFlowConfig");
        r.crashReportSwitch = json.optInt("crashReportSwitch", r.crashReportSwitch);
        r.disclaimerType = json.optInt("disclaimerType", r.disclaimerType);
        r.metricsSampleRate = json.optDouble("metricsSampleRate", r.metricsSampleRate);
        r.dbSelectNum = json.optInt("dbSelectNum", r.dbSelectNum);
        r.noFillMaxCount = json.optInt("noFillMaxCount", r.noFillMaxCount);
        r.requestFailFreezeHours = json.optInt("requestFailFreezeHours", r.requestFailFreezeHours);
        r.tokenPrefix = json.optString("tokenPrefix", r.tokenPrefix);
        r.testIds = json.optString("testIds", r.testIds);
        r.eventUrl = json.optString("eventUrl", r.eventUrl);
        // Read from the top level of the answer, not from inside adFlowConfig.
        r.adFlow.config.inApp = json.optBoolean("inApp", r.adFlow.config.inApp);
        JSONArray hosts = json.optJSONArray("webViewHosts");
        // When the key is absent the empty default array stays; a present array replaces it entry
        // by entry.
        if (hosts != null) {
            r.webViewHosts = new String[hosts.length()];
            for (int i = 0; i < hosts.length(); i++) r.webViewHosts[i] = hosts.optString(i);
        }
        JSONArray priorities = json.optJSONArray("eventNotReportPriority");
        // Unlike webViewHosts, this stays null when absent. Entries that cannot be read as numbers
        // become 0.
        if (priorities != null) {
            r.eventNotReportPriority = new int[priorities.length()];
            for (int i = 0; i < priorities.length(); i++) r.eventNotReportPriority[i] = priorities.optInt(i);
        }
        // ExecutorSetting.parse is called even when the key is absent, in which case it receives
        // null.
        r.config.executorSetting = ExecutorSetting.parse(json.optJSONObject("executorSetting"));
        // The three switches default to whatever SdkConfig starts with.
        r.config.webViewErrorSwitch = json.optInt("webViewErrorSwitch", r.config.webViewErrorSwitch);
        r.config.webViewHttpErrorSwitch = json.optInt("webViewHttpErrorSwitch", r.config.webViewHttpErrorSwitch);
        r.config.webViewSslErrorSwitch = json.optInt("webViewSslErrorSwitch", r.config.webViewSslErrorSwitch);
        r.loadAdByConfigThread = json.optInt("loadAdByConfigThread", r.loadAdByConfigThread);
        r.recoveryFromDbSize = json.optInt("recoveryFromDbSize", r.recoveryFromDbSize);
        r.dbQueryLimit = json.optInt("dbQueryLimit", r.dbQueryLimit);
        r.cacheQueryMode = json.optInt("cacheQueryMode", r.cacheQueryMode);
        r.bannerCacheVerify = json.optInt("bannerCacheVerify", r.bannerCacheVerify);
        r.saveAdUseStatusForBanner = json.optInt("saveAdUseStatusForBanner", r.saveAdUseStatusForBanner);
        r.checkReadyWithIO = json.optBoolean("checkReadyWithIO", r.checkReadyWithIO);
        r.webviewReadyTimeoutMs = json.optLong("webviewReadyTimeoutMs", r.webviewReadyTimeoutMs);
        r.ort = json.optInt("ort", r.ort);
        r.groupId = json.optString("groupId", r.groupId);
        r.autoLoadWifiOnly = json.optInt("autoLoadWifiOnly", r.autoLoadWifiOnly);
        r.autoLoadMaxCount = json.optInt("autoLoadMaxCount", r.autoLoadMaxCount);
        r.autoLoadInterval = json.optLong("autoLoadInterval", r.autoLoadInterval);
        JSONArray triggers = json.optJSONArray("autoLoadTriggers");
        // Stays null when absent, as does httpsDomains below.
        if (triggers != null) {
            r.autoLoadTriggers = new int[triggers.length()];
            for (int i = 0; i < triggers.length(); i++) r.autoLoadTriggers[i] = triggers.optInt(i);
        }
        JSONArray https = json.optJSONArray("httpsDomains");
        if (https != null) {
            r.httpsDomains = new String[https.length()];
            for (int i = 0; i < https.length(); i++) r.httpsDomains[i] = https.optString(i);
        }
        // Each retry config is read from its own nested object.
        HttpRetry.parse(json.optJSONObject("httpRetry"), r.requestConfig.retryConfig.httpRetry);
        HttpRetry.parse(json.optJSONObject("trackHttpRetry"), r.requestConfig.retryConfig.trackHttpRetry);
        return r;
    }

    /**
     * Gives back the stored source JSON, so field values changed after parsing are not reflected.
     */
    public static String toJson(AppSettingResponse response) {
        return response.source.toString();
    }

    @Override
    public String toString() {
        return toJson(this);
    }
}
