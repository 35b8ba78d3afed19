/*
 * Reports Vungle as an ad network, reading its version from the Vungle BuildConfig VERSION_NAME
 * and its availability from whether VungleAds is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.vungle.ads.BuildConfig

internal class VungleAdapter : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.VUNGLE

    override fun getAdapterName(): String
        = AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.vungle.ads.VungleAds")
}
