/*
 * Ties AdSdk.ADCOLONY to this adapter, reports the version constant as its name, and counts the
 * SDK available only when its entry class can be found.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class AdColonyAdapter : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.ADCOLONY

    override fun getAdapterName(): String = ADAPTER_VERSION

    override fun isSdkAvailable(): Boolean =
        ClassAvailability.isClassAvailable("com.adcolony.sdk.AdColony")

    companion object {
        private const val ADAPTER_VERSION = "4.8.0"
    }
}
