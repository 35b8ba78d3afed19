package com.vallania.sdk.flow.model;

/**
 * Hears the results of one component event, such as a click's.
 */
public interface ComponentCallback {
    /**
     * This is not executor.ComponentCallback, which shares the simple name; imports must pick the
     * right one.
     */
    void onEvent(String event, Object result);
}
