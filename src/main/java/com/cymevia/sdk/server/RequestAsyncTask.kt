/*
 * Runs one server request with retries, turns the response into a typed ResultData and reports it
 * to an APIResultCallback. doInBackground calls HttpClient and then parseWebServiceResponse;
 * onPostExecute chooses between onServerResult and onFailed. Both stop early when the context is
 * an Activity that is destroyed or finishing, or when the task is cancelled, and then no callback
 * is made.
 */
package com.cymevia.sdk.server

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.sdk.consent.ConsentUtil
import org.json.JSONObject
import java.net.HttpURLConnection

class RequestAsyncTask (
    private val mContext: Context?,
    private val mServerUrl: String,
    private val restRequestType: HttpClient.RequestType,
    private val sdkRequestType: APIRequestType?,
    private val mContentValues: ContentValues,
    private var numOfReconnectionsOnFail:Int,
    private val mResultCallback: APIResultCallback<*>?,
    private var readGDPRHeaders:Boolean
        )
        : KPAsyncTask<ResultData<*>?>() {

    private  val TAG = "RequestAsyncTask";

    /**
     * Returns null when the request type or context is missing, for request types other than
     * INIT_SDK and LOAD_WATERFALL, or when INIT_SDK parsing throws; onPostExecute then reports
     * onFailed(0).
     */
    private fun parseWebServiceResponse(context: Context?, sdkRequestType: APIRequestType?, response: ResponseData): ResultData<*>? {
        if (sdkRequestType != null && context != null) {
            val responseCode = response.responseCode
            val forceGdprApplies = response.forceGdprApplies
            // The forced GDPR flag is stored only for a 2xx response that carried the header.
            if (forceGdprApplies != null && (200 <= responseCode && responseCode < 300)) {
                ConsentUtil.setForceGdprApplies(context, forceGdprApplies)
            }
            val data = response.data

            when (sdkRequestType) {
                APIRequestType.INIT_SDK -> {
                    try {
                        val responseStatus = ResponseStatus(data)
                        val  resultData = ResultData<PropertiesObj>()
                        resultData.responseCode = responseCode
                        resultData.responseStatus = responseStatus
                        // Only a successful status takes properties from the body's data object;
                        // otherwise the ResultData carries the status with data unset.
                        if (responseStatus.isSuccessful ) {
                            val  jsonObject  = JSONObject(data)
                            val  propertiesObj =  jsonObject.optJSONObject("data")
                            val  propertiesObject = PropertiesObj(propertiesObj)
                            resultData.data = propertiesObject
                        }
                        return resultData
                    } catch ( e: Exception) {
                        KPLogger.e(TAG, "Error when trying to parse validate SDK: " + e.message)
                    }
                }
                APIRequestType.LOAD_WATERFALL -> {
                    val contentData = ContentData()
                    // 204 and non-2xx codes give an empty ContentData instead of decoding the
                    // body.
                    if (responseCode != HttpURLConnection.HTTP_NO_CONTENT && (200 <= responseCode && responseCode < 300 )) {
                        contentData.decodeResponse(data)
                    }
                    val resultData = ResultData<ContentData>()
                    resultData.responseCode = responseCode
                    resultData.data = contentData
                    return resultData
                }
                else -> {}
            }
        }
        return null
    }

    override fun doInBackground(): ResultData<*>? {
        var result : ResponseData? = null

        //run connection and retries
        if (!isCancelled) {

            // Inclusive range: numOfReconnectionsOnFail = 1 allows up to two attempts.
            for (i in 0..numOfReconnectionsOnFail) {
                mContext?.let { context ->
                    if (context is Activity) {

                        if (context.isDestroyed) {
                            return null
                        }
                        if (context.isFinishing) {
                            return null
                        }

                    }
                }

                if (isCancelled) {
                    break
                }
                try {
                    val client = HttpClient.getInstance()

                    if(this.restRequestType == HttpClient.RequestType.POST) {
                        result = client.makePostConnection(mServerUrl, mContentValues)

                    } else if (this.restRequestType == HttpClient.RequestType.GET){
                        result = client.makeGetConnection(mServerUrl, mContentValues, readGDPRHeaders)
                    }
                } catch (e: Exception) {
                    if (sdkRequestType != null) {
                        KPLogger.e(" \n                                " +
                                "IO Exception On [" + sdkRequestType.name + "] request! \n" +
                                "                                " + e.message)
                    }
                }
                // HttpClient returns a ResponseData for error codes and for the IOExceptions it
                // catches, so a retry happens only when the call throws; a non-2xx response ends
                // the loop.
                if (isCancelled || result != null) {
                    break
                }

                try {
                    if (!isCancelled) {
                        // Back-off grows with each attempt: 600 ms after the first failure, 1200
                        // ms after the second; an interrupt ends the retries.
                        Thread.sleep(((i + 1) * 600).toLong())
                    }
                } catch (ignore: Exception) {
                    break
                }

            }


        }
        // Cancellation after the loop discards any response.
        if (isCancelled) {
            return null
        }
        var res: ResultData<*>? = null
        if (result != null && !isCancelled) {

                // Without a context nothing is parsed and null is returned.
                mContext?.let { context ->
                    try {
                        res = parseWebServiceResponse(context, sdkRequestType, result!!)
                    } catch (e: Exception) {
                        KPLogger.e(TAG, "Error when trying to parse service response: " + e.message)
                    }

                }

        }

        return res
    }

    override fun onPostExecute(result: ResultData<*>?) {
        mContext?.let { context ->
            if (context is Activity) {

                if (context.isDestroyed) {
                    return
                }
                if (context.isFinishing) {
                    return
                }

            }
        }
        if (isCancelled) {
            return
        }

        // Success needs a parsed result with a 2xx code; a null result is reported as onFailed(0),
        // any other result as onFailed with its code.
        if (result != null && (  200 <= result.responseCode && result.responseCode < 300   ) ) {
            mResultCallback?.onServerResult(result)
        } else {
            mResultCallback?.let { callback ->
                val responseCode = if(result != null) result.responseCode else 0
                callback.onFailed(responseCode)
            }
        }
    }

}
