/*
 * Wraps a config request around a result callback, substituting AdParams(false) when no params are
 * given. createResponseListener maps a successful response to SUCCESS and any error to
 * FAILURE_AND_STOP on the parent callback. logConfigFailure reports failed fetches together with
 * stored-config, foreground, init and timestamp state.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.MibeFen

abstract class CallbackRequest<T : Any?>(
    dataObject: AdParams? = null,
    forClass: Class<T?>? = null,
    callback: AdObjectCallback<T?>? = null
) : BaseAdWrapper<T?>(dataObject ?: AdParams(false), forClass, callback) {
    /**
     * This is a second reference that holds a no-op instead of null after init, so getCallback
     * returns something usable even when the parent callback is absent.
     */
    private var callback2: AdObjectCallback<T?>?

    init {
        // Falls back to a no-op callback when none was passed in
        callback2 = getParentCallback() ?: AdObjectCallback<T?> { _, _, _ -> }
    }

    fun getCallback(): AdObjectCallback<T?>? {
        return callback2
    }

    fun getParentCallback(): AdObjectCallback<T?>? {
        return callback
    }

    /**
     * Both paths read getParentCallback, not the no-op fallback, so a request built without a
     * callback drops results silently.
     */
    open fun createResponseListener(): AdEventCallback<T?> {
        return object : AdEventCallback<T?> {
            override fun onSuccess(rawResponse: String, url: String, response: T?) {
                getParentCallback()?.onResult(ConfigStatus.SUCCESS, rawResponse, response)
            }

            override fun onError(url: String?, code: Int, message: String?) {
                getParentCallback()?.onResult(ConfigStatus.FAILURE_AND_STOP, null, null)
            }
        }
    }

    /**
     * Keeps both references in step; passing null clears both, after which getCallback also
     * returns null.
     */
    fun setCallback(value: AdObjectCallback<T?>?) {
        callback = value
        callback2 = value
    }

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?
    ) {

        // Reports only while retryCount is 0 or 1; for example, retryCount 2 returns here without
        // reporting.
        if (retryCount > 1) {
            return
        }


        val errorCode = ErrorCode.CONFIG_FAILED
        // configKeyExists is a preference key whose stored boolean, defaulting to false, says
        // whether this config was already saved. Every value is turned into text for the report.
        val alreadyHaveConfigFlag =
            SharedPrefs.getInstance().getBoolean(configKeyExists, false).toString()
        val isAppForeground =
            ClassAvailability.isApplicationForeground(MibeFen.getContext(), GlobalParams.packageName).toString()
        val isInitDone = MibeFenInternal.initStartedFlag.toString()
        val blTs = AHConfig.blockListHolder.getString("bdTs")
        val sdkTs = AHConfig.sdkHolder.getString("config_ts")



        // The raw string is not trimmed, so its indentation and line breaks become part of the
        // reported message.
        ErrorReporter.report(
            errorCode,
            """
                $failureConfigName Failed, Already Have $failureConfigName? $alreadyHaveConfigFlag
                Is Application Foreground? $isAppForeground
                Is Init Done? $isInitDone
                BL Timestamp: $blTs
                SDK Timestamp: $sdkTs
                with Code: $responseCode,
                message: $responseMessage
                """,
            owner
        )
    }
}
