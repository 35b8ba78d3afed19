/*
 * Holds thread counts and queue sizes for the request, work and IO pools, parsed from a JSON
 * object; every field starts at a default that a missing key keeps.
 */
package com.vallania.sdk.base.common.setting.model.config;

import org.json.JSONObject;

/**
 * Thread counts and queue sizes for the SDK pools, from the app settings.
 */
public final class ExecutorSetting {
    public boolean scaleWithDevice = true;
    public int reqThreadFactor = 2;
    public int ioThreadFactor = 1;
    public int reqThreads = 8;
    public int workThreads = 8;
    public int ioThreads = 8;
    public int reqQueueSize = 256;
    public int workQueueSize = 128;
    public int ioQueueSize = 512;

    public static ExecutorSetting parse(JSONObject json) {
        ExecutorSetting s = new ExecutorSetting();
        // A null object, as when the settings lack this section, gives all defaults. Each opt call
        // falls back to the field's current value, so an absent or non-numeric key keeps the
        // default.
        if (json != null) {
            s.scaleWithDevice = json.optBoolean("scaleWithDevice", s.scaleWithDevice);
            s.reqThreadFactor = json.optInt("reqThreadFactor", s.reqThreadFactor);
            s.ioThreadFactor = json.optInt("ioThreadFactor", s.ioThreadFactor);
            s.reqThreads = json.optInt("reqThreads", s.reqThreads);
            s.workThreads = json.optInt("workThreads", s.workThreads);
            s.ioThreads = json.optInt("ioThreads", s.ioThreads);
            s.reqQueueSize = json.optInt("reqQueueSize", s.reqQueueSize);
            s.workQueueSize = json.optInt("workQueueSize", s.workQueueSize);
            s.ioQueueSize = json.optInt("ioQueueSize", s.ioQueueSize);
        }
        return s;
    }
}
