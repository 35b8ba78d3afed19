/*
 * Builds server endpoint URLs by joining a host with a fixed path, and holds the numeric ad type
 * codes handed to controllers. Bidding result URLs may take their host from an etp value instead.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

/**
 * Endpoint paths and ad type codes; every settings URL is built from getHost, the online host
 * unless the "vallania.host" setting (a system property) names another.
 */
public class CommonConstants {
    private static final String AD_PRE_HOST = "https://sdk-v3-pre.adserver.example";
    //线上
    private static final String AD_ONLINE_HOST = "https://sdk-api-v3.adserver.example";
    private static final String AD_TEST_HOST = "http://test.adserver.example:9093";
    private static final String AD_BIDDING_TEST_TEMPLATE = "http://%s";
    private static final String AD_BIDDING_DYNAMIC_HOST_TEMPLATE = "https://%s.adserver.example";
    public static final int BLACK_DEVICE_STATE = 1;
    public static final String VALLANIA_URL = "https://www.adnetwork.example/";
    public static final String DEFAULT_EVENT_URL = "https://tracker.adserver.example";
    public static final String AD_BIDDING_DEFAULT_TOKEN_PREFIX = "zMaticoobidding";

    /**
     * Ad type codes; the interstitial and rewarded wrappers pass INTERSTITIAL and REWARDED to the
     * same controller class.
     */
    public static final int BANNER = 1;
    public static final int INTERSTITIAL = 2;
    public static final int REWARDED = 3;
    public static final int NATIVE = 4;

    public static final int INTERACT = 5;
    public static final int SPLASH = 6;
    public static String getHost(){
        // The property is read on each call, so a change applies to the next URL built.
        return System.getProperty("vallania.host", AD_ONLINE_HOST);
    }
    /**
     * Where tracking events are posted: the "vallania.event.host" setting, else the default tracker.
     */
    public static String getEventUrl() {
        // "/collect" is appended to whatever the property holds.
        return System.getProperty("vallania.event.host", DEFAULT_EVENT_URL) + "/collect";
    }
    public static String getAdLoadUrl(String host) {
        // Unlike the settings URLs, the host here is given by the caller rather than taken from
        // getHost.
        return host + "/ad";
    }
    public static String getAdTypeSetting() {
        return getHost() + "/adtypeSetting";
    }
    public static String getAdUnitSetting() {
        return getHost() + "/unitSetting";
    }
    public static String getAppSetting() {
        return getHost() + "/appsetting";
    }
    public static String getAdBiddingUrl() {
        return getHost()+"/bidding";
    }
    public static String getAdBiddingResultUrl(String host, String etp) {
        return getAdBiddingResultUrlImp(host, etp);
    }
    private static String defaultAdBiddingResultUrl(String host) {
        return host + "/getBiddingResult";
    }
    public static String getPrivacyProtectUrl(){
        return getHost() + "/privacyProtect";
    }
    private static String getAdBiddingResultUrlImp(String host, String etp) {
        if (TextUtils.isEmpty(etp)) {
            return defaultAdBiddingResultUrl(host);
        } else {
            String[] tempArray = etp.split("@");
            if (tempArray != null && tempArray.length >= 2 && !TextUtils.isEmpty(tempArray[0])) {
                return String.format(AD_BIDDING_DYNAMIC_HOST_TEMPLATE, tempArray[0].trim()).concat("/getBiddingResult");
            } else {
                return defaultAdBiddingResultUrl(host);
            }
        }
    }
}
