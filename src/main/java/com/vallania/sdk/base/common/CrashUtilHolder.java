package com.vallania.sdk.base.common;

/**
 * exception catch holder
 */
public abstract class CrashUtilHolder {

    /**
     * CrashUtil instance
     */
    public static final CrashUtil crashUtil = new CrashUtil();
}
