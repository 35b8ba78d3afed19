package p.haeg.adnetwork

import android.view.View
import com.adsbynimbus.request.NimbusResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Helpers for finding the Nimbus render view and the Nimbus response of an ad.
 */
object NimbusAdResolver {

    /**
     * Checked by name so the code runs when the Nimbus SDK is absent.
     */
    private const val NIMBUS_RESPONSE =
        "com.adsbynimbus.request.NimbusResponse"


    /**
     * Looks for a Nimbus render view under [adNetworkView].
     */
    fun findNimbusView(adNetworkView: View?): View? = ViewFinder.findViewByClassNameInTree(
        adNetworkView,
        arrayOf("com.adsbynimbus.render.NimbusAdView")
    )

    /**
     * Null extra data yields null without touching the handler.
     */
    fun getNimbusResponseFromExtra(
        handler: InAppBidding?,
        extraData: MediatorExtraData?
    ): NimbusResponse? = extraData?.let {
        // The format and unit id come from the mediator data, not from the handler.
        getNimbusResponseForUnit(
            handler,
            it.adFormat,
            it.placementId
        )
    }

    /** Reads the Nimbus response for the given [AdNetworkParams]. */
    fun getNimbusResponseFromParams(param: AdNetworkParams?): NimbusResponse? =
        getNimbusResponseFromExtra(param?.inAppBidding, param?.mediatorExtraData)

    /**
     * Returns the Nimbus response stored for [adFormat] and [mediationAdUnitId], if the
     * Nimbus SDK is present.
     */
    fun getNimbusResponseForUnit(
        handler: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        // Guards the cast below, which would otherwise need the Nimbus class loaded.
        if (!ClassAvailability.isClassAvailable(NIMBUS_RESPONSE)) return null
        // A null handler or an object of another type both yield null.
        return handler?.getNimbusObject(adFormat, mediationAdUnitId) as? NimbusResponse
    }
}
