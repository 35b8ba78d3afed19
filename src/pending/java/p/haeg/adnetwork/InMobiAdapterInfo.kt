package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

/**
 * Counted as available when the InMobiSdk class is present.
 */
class InMobiAdapterInfo : AdNetwork() {
    override val adSdk = AdSdk.INMOBI
    override val adapterName: String
        get() = InMobiSdk.getVersion()
    override val isSdkAvailable: Boolean
        get() = ClassAvailability.isSdkClassAvailable("com.inmobi.sdk.InMobiSdk")
}
