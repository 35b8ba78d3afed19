/*
 * Chartboost network entry: reports the SDK version as adapter name and is available when the
 * Chartboost class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.chartboost.sdk.Chartboost

class ChartboostAdNetwork : AdNetwork() {

    override val adSdk: AdSdk = AdSdk.CHARTBOOST

    override fun getAdapterName(): String = Chartboost.getSDKVersion()

    override fun isSdkAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.chartboost.sdk.Chartboost")
    }

}
