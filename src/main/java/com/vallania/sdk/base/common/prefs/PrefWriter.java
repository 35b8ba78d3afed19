/*
 * Writes a value to the SDK's preference file under an entry's key, picking the SharedPreferences
 * type from the value itself.
 */
package com.vallania.sdk.base.common.prefs;

import android.content.SharedPreferences;

/**
 * Stores a preference value under its entry's key.
 */
public final class PrefWriter {
    private PrefWriter() {}

    public static void write(PrefEntry entry, Object value) {
        try {
            SharedPreferences.Editor editor = PrefEntry.prefs().edit();
            // The value's own type decides the stored type, and it needs to match the entry
            // default's type, which PrefEntry uses to read it back.
            if (value instanceof Boolean) editor.putBoolean(entry.key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(entry.key, (Integer) value);
            else if (value instanceof Long) editor.putLong(entry.key, (Long) value);
            else editor.putString(entry.key, value == null ? null : value.toString());
            // apply stores in memory at once and writes to disk in the background; any failure,
            // such as no context yet, is swallowed.
            editor.apply();
        } catch (Exception ignored) {
        }
    }
}
