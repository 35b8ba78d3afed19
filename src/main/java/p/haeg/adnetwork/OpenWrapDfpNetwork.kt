/*
 * OpenWrap DFP ad network, available when the OpenWrapSDK class is found, with the SDK version as
 * its adapter name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.pubmatic.sdk.common.OpenWrapSDK

class OpenWrapDfpNetwork : AdNetwork() {
    
    override val adSdk = AdSdk.OPEN_WRAP_DFP

    override fun isSdkAvailable() = ClassAvailability.isClassAvailable("com.pubmatic.sdk.common.OpenWrapSDK")
    
    override fun getAdapterName() = OpenWrapSDK.getVersion()
    
}
