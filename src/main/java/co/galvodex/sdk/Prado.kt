/*
 * Holds the SDK's process-wide state: publisher ID, token, API manager and one SDK context that
 * uses PradoMemoryManager. initialize stores the credentials, builds an API manager from the
 * application context and a PradoAPIConfiguration, then starts the SDK context and turns its
 * string error into a PradoError with code 1000. The getters for the API manager, publisher ID and
 * token read lateinit fields, so they throw if called before initialize; the request parameters
 * and the bid loader depend on them.
 */
package co.galvodex.sdk

import android.content.Context

import co.galvodex.server.PradoAPIConfiguration

import com.cymevia.sdk.SDKContext
import com.cymevia.sdk.SDKInitializationListener
import com.cymevia.sdk.server.APIManager

class Prado {

    companion object {

        private lateinit var publisherId: String
        private lateinit var token: String
        private lateinit var apiManager: APIManager
        private val sdkContext = SDKContext(SDKContext.SDKType.prado, PradoMemoryManager())

        @JvmStatic
        fun getSDKVersion(): String {
            return PradoConstantDef.SDK_VERSION
        }

        @JvmStatic
        @Synchronized
        fun initialize(context: Context, publisherId: String, token: String, listener: PradoInitializationListener){
            // Stored before the API manager is built because request parameters read them back
            // through getPublisherId and getToken.
            this.publisherId = publisherId
            this.token = token
            val appContext = context.applicationContext
            val config = PradoAPIConfiguration()
            apiManager = APIManager(appContext, config, publisherId, token)
            sdkContext.initialize(context, apiManager, object : SDKInitializationListener {
                override fun onInitError(error: String) {
                    listener.onInitError(PradoError(1000, error))
                }

                override fun onInitSuccess() {
                    listener.onInitSuccess()
                }
            })
        }

        @JvmStatic
        val isInitialized: Boolean
            /**
             * Reflects the SDK context's own state, not merely that initialize was called; it
             * shares initialize's lock.
             */
            @Synchronized get() = this.sdkContext.isInitialized()

        fun getApiManager(): APIManager {
            return apiManager
        }

        fun getPublisherId(): String {
            return publisherId
        }

        fun getToken(): String {
            return token
        }

        // Non-Unity extension types are reported with an "android_" prefix
        @JvmStatic
        fun setExtension(extensionType: String, extensionVersion: String) {
            PradoConstantDef.EXTENSION_TYPE = if ("unity" == extensionType) extensionType else "android_$extensionType"
            PradoConstantDef.EXTENSION_VERSION = extensionVersion
        }
    }
}
