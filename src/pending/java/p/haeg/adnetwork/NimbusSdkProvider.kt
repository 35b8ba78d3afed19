package p.haeg.adnetwork

import com.adsbynimbus.Nimbus
import com.mibefen.sdk.engine.AdSdk

class NimbusSdkProvider : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.NIMBUS

    /**
     * The version is read by reflection from the Nimbus "version" field.
     */
    override val adapterName: String
        get() =
            AdapterRegistry.getVersionFromField(Nimbus::class.java, "version")

    /**
     * Checked by class name, so this holds even when Nimbus is not on the classpath.
     */
    override val isSdkAvailable: Boolean
        get() = ClassAvailability.isClassAvailable("com.adsbynimbus.Nimbus")
}
