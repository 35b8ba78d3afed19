/*
 * Registers XMediator as an ad SDK that counts as available only when its BuildConfig class can be
 * loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class XMediatorAdapter : AdNetwork() {
    override val adSdk = AdSdk.XMEDIATOR
    override fun getAdapterName(): String
        = "1.3.0"

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.etermax.xmediator.core.BuildConfig")
    }
}
