/*
 * Stores and reads integers in one private shared-preferences file, opened from the given context
 * on every call.
 */
package com.cymevia.sdk.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceUtils {

    private val PREFS: String = "PreferenceUtils"

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        val settings = getSharedPreferences(context)
        return settings.getInt(key, defaultValue)
    }

    fun setInt(context: Context, key: String, value: Int) {
        val settings = getSharedPreferences(context)
        val editor = settings.edit()
        // commit writes to disk synchronously, so the value is saved before setInt returns.
        editor.putInt(key, value).commit()
    }
}
