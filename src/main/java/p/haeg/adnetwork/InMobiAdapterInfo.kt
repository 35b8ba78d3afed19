/*
 * Reports InMobi as present when InMobiSdk can be found, and uses its version string as the
 * adapter name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

class InMobiAdapterInfo : AdNetwork() {
    override val adSdk = AdSdk.INMOBI
    override fun getAdapterName(): String
        = InMobiSdk.getVersion()
    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.inmobi.sdk.InMobiSdk")
}
