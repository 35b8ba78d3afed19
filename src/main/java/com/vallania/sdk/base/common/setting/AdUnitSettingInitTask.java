/*
 * Reads the stored list of ad unit keys and loads each unit's stored setting into the manager's
 * maps.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.prefs.PrefKeys;

import org.json.JSONArray;

/**
 * Loads the stored settings of every ad unit seen before into the manager.
 */
public final class AdUnitSettingInitTask implements Runnable {
    public final AdUnitSettingManager manager;

    public AdUnitSettingInitTask(AdUnitSettingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Any failure, such as malformed stored JSON, stops the loop; keys loaded before the
        // failure stay loaded.
        try {
            // The preference holds a JSON array of key strings, and its default "[]" gives an
            // empty loop.
            JSONArray keys = new JSONArray((String) PrefKeys.unitIds.getValue());
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                manager.updatedUnitIds.add(key);
                manager.settings.put(key, AdUnitSettingManager.loadSettingFromSp(key));
            }
        } catch (Exception ignored) {
        }
    }
}
