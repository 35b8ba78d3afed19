package p.haeg.adnetwork

import org.json.JSONObject

/** One call to the SDK's servers: method, URL, optional JSON body and headers, and its callback. */
class HttpRequest<T> constructor(
    val requestMethod: HttpMethod,
    val url: String,
    val body: JSONObject? = null,
    val listener: AdEventCallback<T>
) {
    constructor(requestMethod: HttpMethod, url: String, listener: AdEventCallback<T>) : this(requestMethod, url, null, listener)

    /**
     * LinkedHashMap keeps the order in which headers were added when they are set on the
     * connection.
     */
    val headers: MutableMap<String, String> = LinkedHashMap()

    /**
     * Volatile, so a cancel from one thread is seen by the task that checks it on another.
     */
    @Volatile
    var isCancelled = false
        private set

    @Volatile
    var isFinished = false
        private set

    /** Adds the headers, replacing those of the same name unless keepExisting. */
    fun addHeaders(newHeaders: Map<String, String>, keepExisting: Boolean) {
        newHeaders.forEach { (name, value) -> if (!keepExisting || !headers.containsKey(name)) headers[name] = value }
    }

    fun getCallback(): AdEventCallback<T> = listener

    /** The request is known by its URL in callbacks and logs. */
    fun getTag(): String = url

    fun finish() {
        isFinished = true
    }

    fun cancel() {
        isCancelled = true
    }
}
