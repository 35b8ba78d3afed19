/*
 * Describes the MAX mediation SDK: its AdSdk value, an adapter name taken from
 * AppLovinNetworkInfo, and whether the SDK's main class is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AppLovinMaxSdkInfo : AdNetwork() {

    override val adSdk: AdSdk get() {
        return AdSdk.MAX
    }

    override fun getAdapterName(): String {
        return AppLovinNetworkInfo.networkName()
    }

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.applovin.sdk.AppLovinSdk")
    }
}
