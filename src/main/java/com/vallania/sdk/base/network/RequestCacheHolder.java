/*
 * One shared concurrent map from string keys to untyped values, usable from any thread.
 */
package com.vallania.sdk.base.network;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Ad requests kept per placement.
 */
public final class RequestCacheHolder {
    public static final RequestCacheHolder INSTANCE = new RequestCacheHolder();

    public final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<>();
}
