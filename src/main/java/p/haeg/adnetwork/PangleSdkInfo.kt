/*
 * Reports Pangle as available when its BuildConfig class is loaded, and reads the version from
 * that class's VERSION_NAME field through AdapterRegistry.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.BuildConfig

class PangleSdkInfo : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.PANGLE

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.BuildConfig")
    override fun getAdapterName(): String {
            return AdapterRegistry.getVersionFromField(
                BuildConfig::class.java,
                "VERSION_NAME"
            )
        }
}
