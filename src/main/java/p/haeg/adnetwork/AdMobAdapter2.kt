/*
 * Connects Google Mobile Ads to the SDK. Availability depends on whether the MobileAds class can
 * be loaded. The version is read at runtime only when the VersionInfo class is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.google.android.gms.ads.MobileAds

class AdMobAdapter2 : AdNetwork() {
    companion object {
        val sdkVersion: String
            get() {
                // The version is only read through MobileAds when VersionInfo exists; otherwise a
                // fixed string is returned.
                val version: String = if (ClassAvailability.isClassAvailable("com.google.android.gms.ads.VersionInfo")) {
                    MobileAds.getVersion().toString()
                } else {
                    "23.6.0"
                }
                return version
            }
    }


    override val adSdk = AdSdk.ADMOB
    override fun getAdapterName(): String
        = sdkVersion

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.google.android.gms.ads.MobileAds")
    }
}
