package com.cymevia.general.utils

import android.content.Context

/**
 * Values the ad pages keep between loads, one preferences file per StorageLife.
 */
object SdkCookieManager {
    private fun prefs(context: Context, life: StorageLife) =
        context.getSharedPreferences("SdkCookieManager_" + life.name, Context.MODE_PRIVATE)

    /**
     * Drops one key, or the whole storage of that life when key is null.
     */
    @JvmStatic
    fun resetStorage(context: Context, key: String?, life: StorageLife) {
        val editor = prefs(context, life).edit()
        if (key == null) editor.clear() else editor.remove(key)
        // apply writes to disk in the background; readers of the preferences see the change at
        // once.
        editor.apply()
    }
}
