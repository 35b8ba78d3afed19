/*
 * Presents AdMost as an ad network, naming it by the loaded SDK's version and finding it available
 * when the SDK's main class can be loaded.
 */
package p.haeg.adnetwork

import admost.sdk.base.AdMost
import com.mibefen.sdk.engine.AdSdk

class AdMostAdapter : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.ADMOST

    override fun getAdapterName(): String
        = AdMost.getInstance().version

    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("admost.sdk.base.AdMost")
}
