/*
 * Describes the Prebid SDK: it counts as available when Prebid's BuildConfig class can be loaded,
 * and it reports that class's VERSION field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdNetwork() {
    override val adSdk = AdSdk.PREBID


    override fun getAdapterName(): String {
        return AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION")
    }

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("org.prebid.mobile.core.BuildConfig")
    }
}
