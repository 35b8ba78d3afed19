/*
 * Identifies the Amazon APS SDK for AdSdk.AMAZON. It counts as available when the Aps class is
 * found, and its adapter name is the trimmed SDK version.
 */
package p.haeg.adnetwork

import com.amazon.aps.ads.Aps
import com.mibefen.sdk.engine.AdSdk

internal class AmazonAdapter : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.AMAZON
    private val versionPrefix = "aps-android-"

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.amazon.aps.ads.Aps")
    }

    /**
     * Any exception or a null version yields "0.0.0". For example, "aps-android-X.Y.Z-suffix"
     * gives "X.Y.Z". A version without the prefix is returned unchanged.
     */
    override fun getAdapterName(): String {
        return try {
            val sdkVersion = Aps.getSdkVersion()
            if (sdkVersion != null) {
                var adapterVersion = sdkVersion
                if (adapterVersion.startsWith(versionPrefix)) {
                    adapterVersion =
                        adapterVersion.removePrefix(versionPrefix).split("-")[0]
                }
                if (adapterVersion != null) return adapterVersion
            }
            "0.0.0"
        } catch (e: Exception) {
            "0.0.0"
        }
    }
}
