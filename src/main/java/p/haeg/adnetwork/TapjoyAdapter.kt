package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the TAPJOY SDK: present when com.tapjoy.Tapjoy loads; the version is read from com.tapjoy.BuildConfig.VERSION_NAME.
 */
class TapjoyAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.TAPJOY

    /**
     * Class.forName throws when Tapjoy is absent, so this depends on isSdkAvailable first.
     */
    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(Class.forName("com.tapjoy.BuildConfig"), "VERSION_NAME")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.tapjoy.Tapjoy")
}
