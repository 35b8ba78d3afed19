/*
 * Collects init settings on a fluent Builder whose setters each return the builder, and build()
 * hands the builder to the SdkInitConfig constructor. The static getters let package code read
 * builder fields.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.Map;

public final class SdkInitConfiguration
{
public static class Builder
{
    private String appKey;
    private boolean dynamicRes;
    private Map<String, Object> localExtra;
    private VallaniaLog.LogLevel logLevel;

    static String getAppKey(Builder builder)
    {
        return builder.appKey;
    }

    static VallaniaLog.LogLevel getLogLevel(Builder builder)
    {
        return builder.logLevel;
    }

    public Builder appKey(String appKey)
    {
        this.appKey = appKey;
        return this;
    }

    public SdkInitConfig build()
    {
        return new SdkInitConfig(this);
    }

    public Builder dynamicRes(boolean flag)
    {
        dynamicRes = flag;
        return this;
    }

    public Builder localExtra(Map<String, Object> map)
    {
        localExtra = map;
        return this;
    }

    /**
     * Only true changes the level, to DEVELOP; false keeps any level set earlier, so whichever of
     * logEnable(true) and logLevel runs last wins.
     */
    public Builder logEnable(boolean flag)
    {
        if (flag)
        {
            logLevel = VallaniaLog.LogLevel.DEVELOP;
        }
        return this;
    }

    public Builder logLevel(VallaniaLog.LogLevel logLevel)
    {
        this.logLevel = logLevel;
        return this;
    }
}
}
