package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * Maps ad network names to [AdSdk], with fallbacks for names [AdSdk.valueFrom] doesn't know.
 */
object AdSdkResolver {

    /**
     * Names AdSdk.valueFrom maps to NONE get a second lookup, so NONE comes back only when both
     * fail.
     */
    fun resolveSdk(adNetworkName: String): AdSdk {
        val resolved = AdSdk.valueFrom(adNetworkName)
        return if (resolved == AdSdk.NONE) resolveFallbackSdk(adNetworkName) else resolved
    }

    fun resolveFallbackSdk(adNetworkName: String): AdSdk {
        // Matching is exact and case-sensitive; any other spelling yields NONE.
        return when (adNetworkName) {
            "crosspromotion" -> AdSdk.IRONSOURCE
            "unityads" -> AdSdk.UNITY
            else -> AdSdk.NONE
        }
    }

    /** Class names of the IronSource activities. */
    fun getActivityClassNames(): List<String> {
        // A fresh list is built on each call, so callers may change it without affecting later
        // calls.
        return arrayListOf(
            "com.ironsource.sdk.controller.ControllerActivity",
            "com.ironsource.sdk.controller.OpenUrlActivity"
        )
    }
}
