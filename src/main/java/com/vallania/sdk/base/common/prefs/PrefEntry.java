package com.vallania.sdk.base.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallania.sdk.base.common.AppContextHolder;

/**
 * One stored SDK preference: its key and the default that also gives its type (Boolean, Integer,
 * Long or String).
 */
public final class PrefEntry {
    public final String key;
    public final Object defaultValue;

    public PrefEntry(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    static SharedPreferences prefs() {
        // All entries and PrefWriter share this one private file.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("vallania_sdk", Context.MODE_PRIVATE);
    }

    /** The stored value, or the default when nothing is stored or no context is known yet. */
    public Object getValue() {
        try {
            SharedPreferences sp = prefs();
            // Anything other than Boolean, Integer or Long is read as a String.
            if (!sp.contains(key)) return defaultValue;
            if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
            if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
            if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
            return sp.getString(key, (String) defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
