/*
 * Base for requests that send a JSON body: subclasses supply url and body and may override the
 * headers and the HTTP method, which default to none and POST. getLoader builds an HttpRequest
 * from these with the listener from createResponseListener.
 */
package p.haeg.adnetwork

import org.json.JSONObject

/**
 * The callback argument goes to the base class, which reports the result to it.
 */
abstract class JsonPostRequest<T>(callback: AdObjectCallback<T?>? = null) : CallbackRequest<T>(null, null, callback) {

    abstract val url: String
    abstract val body: JSONObject

    open fun getHeaders(): Map<String, String>? {
        return null
    }
    open fun getHttpMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getAdClass(): Class<T?>? {
        return null
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun getLoader(): HttpRequest<T?> {
        return HttpRequest(
            requestMethod = getHttpMethod(),
            url = url,
            body = body,
            listener = createResponseListener()
        ).apply {
            // Headers are added only when a subclass returns a non-null map.
            getHeaders()?.let {
                this.addHeaders(it, false)
            }
        }
    }
}
