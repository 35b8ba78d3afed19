package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the IRONSOURCE SDK: present when com.ironsource.mediationsdk.IronSource loads; the version is read from com.ironsource.mediationsdk.utils.IronSourceUtils.SDK_VERSION.
 */
class IronSourceNetworkInfo : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.IRONSOURCE

    /**
     * Class.forName throws ClassNotFoundException when IronSourceUtils cannot be loaded, and
     * isSdkAvailable checks a different class.
     */
    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(Class.forName("com.ironsource.mediationsdk.utils.IronSourceUtils"), "SDK_VERSION")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.IronSource")
}
