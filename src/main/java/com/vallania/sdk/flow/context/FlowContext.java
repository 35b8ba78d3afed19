package com.vallania.sdk.flow.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values one ad flow session shares between its scenes.
 */
public class FlowContext {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Object remove(String key) {
        return values.remove(key);
    }
}
