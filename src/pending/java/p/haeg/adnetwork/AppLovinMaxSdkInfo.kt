package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * Reports AppLovin MAX version information; the SDK counts as present only if its main class is
 * already loaded.
 */
internal class AppLovinMaxSdkInfo : AdNetwork() {

    override fun getAdSdk(): AdSdk {
        return AdSdk.MAX
    }

    override fun getAdapterName(): String {
        return AppLovinNetworkInfo.networkName()
    }

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassLoaded("com.applovin.sdk.AppLovinSdk")
    }
}
