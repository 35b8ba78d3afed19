/*
 * Names this adapter's SDK as GRAVITE, uses the AATKit version as adapter name, and checks
 * availability by looking up the AATKit class name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.intentsoftware.addapptr.AATKit

internal class AddAppTrAdapter : AdNetwork() {
    override val adSdk: AdSdk
        get() = AdSdk.GRAVITE
    override fun getAdapterName(): String
        = AATKit.getVersion()

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isAvailable("com.intentsoftware.addapptr.AATKit")
    }
}
