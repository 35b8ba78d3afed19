package p.haeg.adnetwork

import org.json.JSONObject

/**
 * The callback argument is not passed on; the base class always receives null.
 */
abstract class JsonPostRequest<T>(callback: Any? = null) : CallbackRequest<T>(null) {

    abstract fun getUrl(): String
    abstract fun getBody(): JSONObject

    open fun getHeaders(): Map<String, String>? {
        return null
    }
    open fun getHttpMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getAdClass(): Class<T>? {
        return responseClass
    }

    /**
     * Always false, so the request is never treated as already satisfied.
     */
    override fun isReady(): Boolean {
        return false
    }

    override fun getLoader(): HttpRequest<T> {
        return HttpRequest<T>(
            requestMethod = getHttpMethod(),
            url = getUrl(),
            body = getBody(),
            listener = createResponseListener()
        ).apply {
            getHeaders()?.let {
                // Headers are added only when a subclass supplies a map; by default the request
                // carries no extra headers.
                this.addHeaders(it, false)
            }
        }
    }
}
