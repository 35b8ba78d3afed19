package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the SMAATO SDK: present when com.smaato.sdk.core.SmaatoSdk loads; the version is read from com.smaato.sdk.core.BuildConfig.VERSION_NAME.
 */
class SmaatoAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.SMAATO

    /**
     * Class.forName throws when the SDK is absent, so this is read only after isSdkAvailable.
     */
    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(Class.forName("com.smaato.sdk.core.BuildConfig"), "VERSION_NAME")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.smaato.sdk.core.SmaatoSdk")
}
