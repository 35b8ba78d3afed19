package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class AppodealAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.APPODEAL

    override val adapterName: String
        get() = "0"

    override val isSdkAvailable: Boolean
        get() = "com.appodeal.ads.Appodeal".hasClass()
}
