package com.cymevia.general.assets_handling

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cymevia.general.database.ServerConfigStorage
import com.cymevia.general.utils.KPLogger

object AssetUtil {
    /** Style id of the stored app properties, sent with every waterfall request. */
    @Volatile
    var styleId: String? = null
        private set

    /**
     * Parses the style of the stored app properties off the main thread and reports on the main
     * thread whether it holds a usable style (one with an id).
     */
    @JvmStatic
    fun parseStyleAsync(context: Context, callback: (Boolean) -> Unit) {
        Thread {
            // Without a style, or with a style lacking an id, id is null or empty. styleId then
            // keeps its earlier value.
            val id = ServerConfigStorage.getInstance().loadAppProperties().style?.optString("id", "")
            if (id.isNullOrEmpty()) KPLogger.e("AssetUtil", "No style in app properties") else styleId = id
            // The callback always runs on the main looper. It gets true only when an id was found.
            Handler(Looper.getMainLooper()).post { callback(!id.isNullOrEmpty()) }
        }.start()
    }
}
