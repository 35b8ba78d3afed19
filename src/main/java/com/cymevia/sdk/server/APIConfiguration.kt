/*
 * Abstract source of server URLs and request parameter sets; subclasses supply each, and the
 * session id used by setSessionIfa is fetched once and cached in mSessionId.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import com.cymevia.general.utils.Utils

abstract class APIConfiguration {
    var mSessionId: String? = null
        set

    /**
     * Fetches the id from Utils only while mSessionId is null, then caches it; setting mSessionId
     * replaces the cached value.
     */
    protected fun getSessionId(context: Context) : String {
        var id : String? = mSessionId
        if (mSessionId == null) {
            id = Utils.getSessionId(context)
            mSessionId = id
        }
        return id!!
    }

    /**
     * Sends the session id as the ifa value, with ifa_type marking it as a session id.
     */
    protected fun setSessionIfa(context: Context, contentValues: ContentValues) {
        contentValues.put("ifa", getSessionId(context))
        contentValues.put("ifa_type", "sessionid")
    }

    abstract fun getInitSDKUrl(context: Context) : String
    abstract fun getWaterfallUrl(context: Context) : String
    abstract fun getBasicParameters(context: Context) : ContentValues
    abstract fun getWaterfallParameters(context: Context) : ContentValues
    abstract fun getSignalData(context: Context) : ContentValues
    abstract fun getWebViewParameters(context: Context) : ContentValues
}
