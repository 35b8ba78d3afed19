package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Follows the AppLovin object that the mediator keeps for one full-screen ad: track reads, from the
 * mediator's ad object, the field that the config section names (key) within that section's depth
 * for the mediator, and holds it weakly. A section without a key, or no ad object, tracks nothing.
 */
class AppLovinViewTracker(private val mediationSdk: AdSdk) {

    /**
     * This is null until a track call finds a value.
     */
    var trackedObject: WeakReference<Any>? = null
        private set

    fun track(details: RefStringConfigAdNetworksDetails?, mediatorExtraData: MediatorExtraData) {
        val key = details?.key ?: return
        val ad = mediatorExtraData.adObject ?: return
        // A null read leaves trackedObject as it was, so the earlier object stays tracked.
        ReflectionHelper.getValue(key, ad, details.getActualMd(mediationSdk, mediatorExtraData.format))
            ?.let { trackedObject = WeakReference(it) }
    }
}
