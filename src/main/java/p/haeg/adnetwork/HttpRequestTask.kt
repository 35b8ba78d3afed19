/*
 * Runs one HttpRequest synchronously over HttpURLConnection. It sets the method, 15-second connect
 * and read timeouts and the headers, writes the JSON body if there is one, then reads the status
 * and text into an ApiResponse. Any exception is logged and yields null, and an opened connection
 * is disconnected on every path. cancel only flags the request, so a call already past the first
 * check runs to its end.
 */
package p.haeg.adnetwork

import java.net.HttpURLConnection
import java.net.URL

/** Performs an HttpRequest and gives the ApiResponse, or null when the request could not be made. */
class HttpRequestTask<T>(private val request: HttpRequest<T>, private val modelClass: Class<T>?) : ExecutableCallable<ApiResponse<T>> {

    override fun call(): ApiResponse<T>? {
        // A request cancelled before the task runs makes no connection at all.
        if (request.isCancelled) return null
        return try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.requestMethod.name
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                request.body?.let { body ->
                    connection.doOutput = true
                    // Set after the request's own headers, so it replaces any Content-Type header
                    // the request carried.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = connection.responseCode
                // Statuses of 400 and above are read from the error stream, which can be null;
                // text is then null.
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                ApiResponse(status, text, modelClass, request.listener)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    override fun cancel() {
        request.cancel()
    }

    private companion object {
        const val TIMEOUT_MS = 15000
    }
}
