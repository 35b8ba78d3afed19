/*
 * Ties the BidMachine network to its AdSdk value, checks for it by class name, and reports its
 * version from BidMachine's VERSION field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import io.bidmachine.BidMachine

class BidMachineAdSdk : AdNetwork() {

    override val adSdk = AdSdk.BID_MACHINE

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("io.bidmachine.BidMachine")
    }

    override fun getAdapterName(): String {
        return AdapterRegistry.getVersionFromField(BidMachine::class.java, "VERSION")
    }
}
