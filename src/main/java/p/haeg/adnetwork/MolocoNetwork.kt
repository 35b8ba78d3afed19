/*
 * Describes the Moloco network: its version comes from the BuildConfig SDK_VERSION_NAME field, and
 * availability is a class-name check.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.moloco.sdk.BuildConfig

class MolocoNetwork : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.MOLOCO

    override fun getAdapterName(): String {
        return AdapterRegistry.getVersionFromField(
            BuildConfig::class.java,
            "SDK_VERSION_NAME"
        )
    }

    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.moloco.sdk.BuildConfig")
}
