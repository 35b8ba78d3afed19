/*
 * Describes myTarget to the SDK: its adapter name is read from the VERSION field of
 * MyTargetVersion, and it counts as available when that class can be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.my.target.common.MyTargetVersion

internal class MyTargetNetwork : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.MYTARGET

    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(
            MyTargetVersion::class.java, "VERSION"
        )
    override fun isSdkAvailable(): Boolean =
        ClassAvailability.isClassAvailable("com.my.target.common.MyTargetVersion")


}
