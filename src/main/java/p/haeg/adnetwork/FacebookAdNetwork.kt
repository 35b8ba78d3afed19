/*
 * Facebook network entry: reads the adapter name from the SDK's BuildConfig VERSION_NAME field and
 * is available when that class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.facebook.ads.BuildConfig

class FacebookAdNetwork : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.FACEBOOK

    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.facebook.ads.BuildConfig")
    }

}
