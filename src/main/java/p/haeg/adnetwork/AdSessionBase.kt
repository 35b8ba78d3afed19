/*
 * Lazily builds and caches an ad view reference, a callback and a session for subclasses.
 * getAdViewRef calls createAdView once, stores a non-null result in params.adRef and holds
 * params.adRef weakly. getCallback and getSession touch the view first, so it exists before the
 * subclass factory runs. release clears all three, so the next getter rebuilds them.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

abstract class AdSessionBase {

    private var callback: AdEventListener2? = null

    private var adViewRef: WeakReference<Any>? = null

    private var session: AdPair? = null


    fun getAdView(): Any {
        // When the view was never created or has been collected, a fresh placeholder object is
        // returned, so the result is never null.
        return getAdViewRef()?.get() ?: Any()
    }

    fun getCallback(): AdEventListener2? {
        if (callback == null) {
            getAdView()
            callback = createCallback()
        }
        return callback
    }

    open fun getSession(): AdPair? {
        if (session == null) {
            getAdView()
            session = createSession()
        }
        return session
    }

    open fun release() {
        adViewRef?.clear()
        adViewRef = null
        callback?.destroy()
        callback = null
        setSession(null)
    }

    abstract fun createCallback(): AdEventListener2?

    abstract fun createSession(): AdPair?

    abstract val params: AdNetworkParams


    abstract fun createAdView(): Any?

    fun getAdViewRef(): WeakReference<Any>? {
        if (adViewRef == null) {
            createAdView()?.let { params.adRef = it }
            adViewRef = WeakReference(params.adRef)
        }
        return adViewRef
    }

    open fun setSession(session: AdPair?) {
        this.session = session
    }
    companion object {
        var extras: Map<String, Any>? = null
    }

}
