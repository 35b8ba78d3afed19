/*
 * Describes the Fyber network to the SDK: it counts as available when InneractiveAdManager is on
 * the classpath, and reports that SDK's version as its adapter name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class FyberAdNetwork : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.FYBER

    override fun isSdkAvailable(): Boolean
        = ClassAvailability.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdManager")

    /**
     * This refers to InneractiveAdManager directly, so call it only after isSdkAvailable returns
     * true, or class loading fails.
     */
    override fun getAdapterName(): String
        = InneractiveAdManager.getVersion()

}
