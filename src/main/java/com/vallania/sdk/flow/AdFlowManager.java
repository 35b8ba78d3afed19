package com.vallania.sdk.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the scene components of the ad flows: each scene id with the class that runs it.
 */
public final class AdFlowManager {
    private static final AdFlowManager INSTANCE = new AdFlowManager();

    /**
     * ConcurrentHashMap allows registration and lookup from different threads. A null id or class
     * throws.
     */
    public final Map<String, String> components = new ConcurrentHashMap<>();

    public static AdFlowManager getInstance() {
        return INSTANCE;
    }

    /**
     * A later registration of the same scene id replaces the earlier class.
     */
    public void register(String sceneId, String componentClass) {
        components.put(sceneId, componentClass);
    }

    /**
     * This is null when the scene id was never registered.
     */
    public String getComponentClass(String sceneId) {
        return components.get(sceneId);
    }
}
