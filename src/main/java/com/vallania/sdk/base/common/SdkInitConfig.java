/*
 * Holds the app key and log level read from a SdkInitConfiguration.Builder at construction, in
 * final fields.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class SdkInitConfig {
    public final String appKey;
    public final VallaniaLog.LogLevel logLevel;

     public SdkInitConfig(SdkInitConfiguration.Builder builder) {
        appKey = SdkInitConfiguration.Builder.getAppKey(builder);
        logLevel = SdkInitConfiguration.Builder.getLogLevel(builder);
    }

}
