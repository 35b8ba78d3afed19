/*
 * Treats GAM as present when the MobileAds class exists, and reuses AdMobAdapter2's SDK version as
 * its name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class GamAdapterInfo : AdNetwork() {
    override val adSdk = AdSdk.GAM
    override fun getAdapterName(): String
        = AdMobAdapter2.sdkVersion
    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.google.android.gms.ads.MobileAds")
}
