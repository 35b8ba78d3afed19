package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the HYBID SDK: present when net.pubnative.lite.sdk.HyBid loads; the version is read from net.pubnative.lite.sdk.BuildConfig.VERSION_NAME.
 */
class HyBidAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.HYBID

    /**
     * Class.forName throws if BuildConfig is absent, so check isSdkAvailable first.
     */
    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(Class.forName("net.pubnative.lite.sdk.BuildConfig"), "VERSION_NAME")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("net.pubnative.lite.sdk.HyBid")
}
