package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class AppodealAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.APPODEAL

    override fun getAdapterName(): String
        = "0"

    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.appodeal.ads.Appodeal")
}
