package p.haeg.adnetwork

import admost.sdk.base.AdMost
import com.mibefen.sdk.engine.AdSdk

class AdMostAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.ADMOST

    override val adapterName: String
        get() = AdMost.getInstance().version

    override val isSdkAvailable: Boolean
        get() = "admost.sdk.base.AdMost_".hasClass()
}
