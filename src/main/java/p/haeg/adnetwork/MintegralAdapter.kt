/*
 * Registers Mintegral as an ad network. It counts as available when MBConfiguration can be loaded,
 * and its adapter name is the SDK_VERSION field read by SdkVersionProvider.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

class MintegralAdapter : AdNetwork() {
    companion object {
        private val versionProvider = SdkVersionProvider()
    }
    override val adSdk: AdSdk
        get() = AdSdk.MINTEGRAL

    override fun isSdkAvailable() = ClassAvailability.isClassAvailable("com.mbridge.msdk.out.MBConfiguration")

    override fun getAdapterName(): String = versionProvider.readSdkVersion()

    /**
     * Reads the Mintegral SDK version; a value with an underscore keeps only the part after it.
     */
    class SdkVersionProvider {
        fun readSdkVersion(): String = try {
            AdapterRegistry
                .getVersionFromField(MBConfiguration::class.java, "SDK_VERSION")
                .let { version -> version.takeIf { !it.contains("_") } ?: version.split("_")[1] }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            "0"
        }
    }
}
