/*
 * Holds the per-ad state that an ad network adapter shares: the analysis and publisher bridges,
 * mediator data, the event bus, the ad and view holders, status flags and an optional load
 * lifecycle. The ad is held only through a weak reference, so reading adRef can give null once the
 * ad has been collected. release() tears this state down and hands the scope to
 * CoroutineScopes.cancelScope.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference

class AdNetworkParams(
    val eventsBridge: AdAnalysisHandler?,
    val mediatorExtraData: MediatorExtraData,
    val loadedAd: Any?,
    val eventBus: EventBus,
    val publisherEventsBridge: AHListener? = null,
    val inAppBidding: InAppBidding? = null,
) {
    val scope = CoroutineScopes.scope

    var adRef: Any?
        get() = adRefHolder.get()
        set(adView) {
            // Each set replaces the holder with a new weak reference, so these params do not keep
            // the ad view alive.
            adRefHolder = WeakReference(adView)
        }

    fun hasInAppBidding() = inAppBidding != null

    fun hasEventsBridgeView() = eventsBridge?.getCallback() != null

    private var adRefHolder = WeakReference(loadedAd)
    var adNetworkKey: String = ""
    var adContainer: ViewGroup? = null
    var adViewHolder: AdViewHolder<*>? = null
    var isActive: Boolean = false
    var isBlocked: Boolean = false
    var adObject: Any? = null

    var adLifecycle: AdLoadState? = null

    fun hasAdLifecycle(): Boolean {
        return adLifecycle != null
    }


    fun release() {
        mediatorExtraData.release()
        adRefHolder.clear()
        adViewHolder = null
        adLifecycle?.stop()
        adLifecycle = null
        CoroutineScopes.cancelScope(scope)
    }

    companion object {
        /**
         * Builds params with AdSdk.NONE, a bare Any() as mediator data, the banner format and no
         * loaded ad, plus a new analysis handler and event bus.
         */
        fun create() = AdNetworkParams(
            eventsBridge = AdAnalysisHandler(),
            mediatorExtraData = MediatorExtraData(
                AdSdk.NONE,
                Any(),
                AdFormat.BANNER
            ),
            loadedAd = null,
            eventBus = EventBus(CoroutineScopes.scope)
        )
    }
}
