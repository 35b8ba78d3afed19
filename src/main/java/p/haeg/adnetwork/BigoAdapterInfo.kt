/*
 * Reports Bigo Ads by whether its BigoAdSdk class is present, and uses the SDK version string as
 * the adapter name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdapterInfo : AdNetwork() {
    override val adSdk = AdSdk.BIGO_ADS
    override fun getAdapterName(): String
        = BigoAdSdk.getSDKVersionName()
    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("sg.bigo.ads.BigoAdSdk")
}
