/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and returns the status code and
 * body in a ResponseData. One shared instance is obtained through getInstance. GET sends
 * parameters in the query string and may pick up the forced GDPR header; POST sends them as a form
 * body. Plain http URLs are refused with code 461 unless TestUtils.isMultiEnv is set. IOExceptions
 * are logged and the ResponseData keeps whatever was set before the failure.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.net.Uri
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.utils.TestUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class HttpClient
private constructor() {

    enum class RequestType {
        GET, POST
    }


    // Joins pairs as key=value separated by &, in key-set order, with keys and values written
    // unencoded; an empty set gives an empty string.
    private fun getPostDataString(params: ContentValues): String {
        val result = StringBuilder()
        var first = true
        for (key in params.keySet()) {
            if (first) first = false else result.append("&")
            result.append(key)
            result.append("=")
            result.append(params.getAsString(key))
        }
        return result.toString()
    }

    fun makeGetConnection(url: String, params: ContentValues?, readGDPRHeaders: Boolean): ResponseData {
        val result = ResponseData()

        // Refused before any connection; 461 is outside 2xx, so RequestAsyncTask treats it as a
        // failure.
        if (!TestUtils.isMultiEnv && url.startsWith("http://")) {
            result.responseCode = 461
            return result
        }

        var urlConnection: HttpURLConnection
        val urlBase = StringBuilder(url)

        if (params != null && params.size() > 0) {
            // indexOf gives -1 when there is no '?'; a '?' at index 0 is also treated as absent.
            val isFirstParam = url.indexOf('?') <= 0
            if (isFirstParam) {
                urlBase.append("?")
            }
            val iterator: Iterator<String> = params.keySet().iterator()
            // With no '?' in the URL, the first pair follows the added '?' directly. With a '?'
            // already present, every pair, including the first, is prefixed with '&'. Values are
            // URL-encoded but keys are not.
            if (isFirstParam && iterator.hasNext()) {
                val key = iterator.next()
                val value = Uri.encode(params.getAsString(key))
                urlBase.append(key).append("=").append(value)
            }
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = Uri.encode(params.getAsString(key))
                urlBase.append("&").append(key).append("=").append(value)
            }
        }

        try {
            val urlObj = URL(urlBase.toString())
            urlConnection = urlObj.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.setRequestProperty("Content-length", "0")
            urlConnection.useCaches = false
            urlConnection.allowUserInteraction = false
            urlConnection.connectTimeout = 10000
            urlConnection.readTimeout = 10000
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Access-Key is formed from the publisher_id and access_token parameters joined by
            // "::".
            urlConnection.setRequestProperty("Access-Key", params?.getAsString("publisher_id") + "::" + params?.getAsString("access_token"))
            params?.let { params ->
                if (params.containsKey("User-Agent")) {
                    urlConnection.setRequestProperty("User-Agent", params.getAsString("User-Agent"))
                }
            }
            urlConnection.connect()
            val responseCode = urlConnection.responseCode
            result.responseCode = responseCode
            // 204 is handled like 200: the GDPR header and the body are read for both.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                if (readGDPRHeaders) {
                    val headerFields: Map<String?, List<String>>? = urlConnection.headerFields
                    if (headerFields != null) {
                        headerFields.keys?.let { keys ->
                            for (key in keys) {
                                if (APIManager.GDPR_APPLIES_HEADER_KEY.equals(key, ignoreCase = true)) {
                                    // Stops at the first matching header; a value that does not
                                    // parse as an int becomes 1.
                                    result.forceGdprApplies = urlConnection.getHeaderFieldInt(key, 1)
                                    break
                                }
                            }
                        }

                    }
                }

                val inputStream = BufferedInputStream(urlConnection.inputStream)
                val `is` = StreamToStringConverter.readStream(inputStream, null, false)
                result.data = `is`
            } else {
                // Other codes are only logged; data stays unset and the code is still returned.
                KPLogger.e("Server response $responseCode for request:\n$url")
            }
            urlConnection.disconnect()
        } catch (e: IOException) {
            KPLogger.e(" \n                    " +
                                 "IO Exception GET request! \n                    " +
                                 e.message)
        }

        return result
    }

    fun makePostConnection(url: String, params: ContentValues): ResponseData {
        val result = ResponseData()

        if (!TestUtils.isMultiEnv && url.startsWith("http://")) {
            result.responseCode = 461
            return result
        }

        try {
            val urlObj = URL(url)
            val urlConnection = urlObj.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            // Chunk length 0 selects the default chunk size, so the body length need not be known
            // in advance.
            urlConnection.setChunkedStreamingMode(0)
            urlConnection.useCaches = false
            urlConnection.allowUserInteraction = false
            urlConnection.connectTimeout = 10000
            urlConnection.readTimeout = 10000
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            urlConnection.doInput = true
            urlConnection.doOutput = true
            // The body is written and the streams closed before connect and the response code
            // read.
            val os = BufferedOutputStream(urlConnection.outputStream)
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.write(getPostDataString(params))
            writer.flush()
            writer.close()
            os.close()
            urlConnection.connect()
            val `is` : String?
            val  responseCode = urlConnection.responseCode
            result.responseCode = responseCode
            // Unlike GET, only 200 reads the body; 204 and other codes return with data unset.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = BufferedInputStream(urlConnection.inputStream)
                `is` = StreamToStringConverter.readStream(inputStream, null, false)
                result.data = `is`
            }
            urlConnection.disconnect()
        } catch (e: IOException) {
            KPLogger.e(" \n                " +
                                 "IO Exception POST request! \n                " +
                                 e.message)
        }

        return result
    }

    companion object {

        @Volatile private var instance: HttpClient? = null

        /**
         * Double-checked locking: the volatile field lets threads see a published instance without
         * locking, and the second check inside synchronized keeps two threads from each creating
         * one.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: HttpClient().also { instance = it }
        }
    }
}
