package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the AppLovin SDK; MAX runs on the same SDK, so its probe takes the
 * version from networkName() too.
 */
class AppLovinNetworkInfo : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.APPLOVIN

    override fun getAdapterName(): String = networkName()

    /**
     * Call networkName only when this is true: Class.forName throws ClassNotFoundException when
     * the SDK is absent.
     */
    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.applovin.sdk.AppLovinSdk")

    companion object {
        @JvmStatic
        fun networkName(): String =
            AdapterRegistry.getVersionFromField(Class.forName("com.applovin.sdk.AppLovinSdk"), "VERSION")
    }
}
