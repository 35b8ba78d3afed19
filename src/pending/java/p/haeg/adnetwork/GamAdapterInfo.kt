package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * GAM uses the MobileAds SDK, so its version is taken from AdMobAdapter2.
 */
class GamAdapterInfo : AdNetwork() {
    override val adSdk = AdSdk.GAM
    override val adapterName: String
        get() = AdMobAdapter2.sdkVersion()
    override val isSdkAvailable: Boolean
        get() = ClassAvailability.isSdkClassAvailable("com.google.android.gms.ads.MobileAds")
}
