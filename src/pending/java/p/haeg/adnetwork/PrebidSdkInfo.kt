package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdNetwork() {
    private val adSdk = AdSdk.PREBID

    override fun getAdSdk(): AdSdk {
        return adSdk
    }

    override fun getAdapterName(): String {
        // The adapter name is the Prebid SDK version read from its BuildConfig.
        return BuildConfigReader.read(BuildConfig::class.java, "VERSION")
    }

    override fun isSdkAvailable(): Boolean {
        return isClassLoadable("org.prebid.mobile.core.BuildConfig")
    }
}
