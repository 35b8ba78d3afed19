package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.BuildConfig

class PangleSdkInfo : AdNetwork() {

    private val adSdk: AdSdk = AdSdk.PANGLE

    override fun getAdSdk(): AdSdk = adSdk
    /**
     * Presence of the Pangle BuildConfig class is taken as the SDK being available.
     */
    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassPresent("com.bytedance.sdk.openadsdk.BuildConfig")
    override fun getAdapterName(): String {
            // The version is read from the VERSION_NAME field of the Pangle BuildConfig.
            return AdapterRegistry.getVersionFromField(
                BuildConfig::class.java,
                "VERSION_NAME"
            )
        }
}
