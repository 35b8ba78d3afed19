package com.vallania.sdk.base.common.setting.model.config;

import java.util.Arrays;
import java.util.List;

/**
 * SDK switches from the app settings: thread pools, click redirects and web view error handling.
 */
public final class SdkConfig {
    /** Store hosts a click goes to directly, without following redirects. */
    public static final List<String> DEFAULT_NO_REDIRECT_HOSTS = Arrays.asList("play.google.com", "market.android.com");

    public ExecutorSetting executorSetting = new ExecutorSetting();
    public List<String> noRedirectHosts;
    /**
     * This is final, so callers change its timeouts in place rather than replacing it.
     */
    public final NetworkConfig networkConfig = new NetworkConfig();
    /** 1 reports a web view load error as an ad error. */
    public int webViewErrorSwitch;
    public int webViewHttpErrorSwitch;
    public int webViewSslErrorSwitch;

    /**
     * Network timeouts, 5000 each by default.
     */
    public static final class Timeouts {
        public long connect = 5000;
        public long read = 5000;
        public long write = 5000;
    }

    public static final class NetworkConfig {
        public final Timeouts timeouts = new Timeouts();
    }
}
