/*
 * Reports on the Unity Ads SDK: the version comes from the VERSION_NAME field of Unity's
 * BuildConfig, and availability is checked by that class's name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.ads.BuildConfig

class UnityAdSdkInfo : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.UNITY

    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(
            BuildConfig::class.java,
            "VERSION_NAME"
        )

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.unity3d.ads.BuildConfig")

}
