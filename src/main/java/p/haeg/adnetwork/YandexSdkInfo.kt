package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The registry's probe for the YANDEX SDK: present when com.yandex.mobile.ads.common.MobileAds loads; the version is read from com.yandex.mobile.ads.BuildConfig.VERSION_NAME.
 */
class YandexSdkInfo : AdNetwork() {
    override val adSdk: AdSdk = AdSdk.YANDEX

    /**
     * Class.forName throws ClassNotFoundException if BuildConfig is not on the classpath.
     */
    override fun getAdapterName(): String =
        AdapterRegistry.getVersionFromField(Class.forName("com.yandex.mobile.ads.BuildConfig"), "VERSION_NAME")

    override fun isSdkAvailable(): Boolean = ClassAvailability.isClassAvailable("com.yandex.mobile.ads.common.MobileAds")
}
