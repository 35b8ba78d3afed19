/*
 * Reports Nimbus as an ad SDK: the version comes from Nimbus's version field, and availability
 * from whether its class loads.
 */
package p.haeg.adnetwork

import com.adsbynimbus.Nimbus
import com.mibefen.sdk.engine.AdSdk

class NimbusSdkProvider : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.NIMBUS

    override fun getAdapterName(): String
        =
            AdapterRegistry.getVersionFromField(Nimbus::class.java, "version")

    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.adsbynimbus.Nimbus")
}
