/*
 * Serves the ad-info queries for one Meson banner. Mediator, placement, instance id and format
 * size (BANNER by default) come from the MediatorExtraData. Creative id and markup are pulled from
 * the live banner by reflection each time they are asked for. Nothing is cached, so each call uses
 * the current banner and the config's current details; the lifecycle callbacks do nothing, and
 * release only drops the weak reference.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Meson banner wrapper: the creative id and the markup are read from the banner under the keys and
 * depths of the config's "cid" and "raw" sections; the banner is held weakly.
 */
class MesonBannerAd(
    ad: Any?,
    private val mediatorExtraData: MediatorExtraData,
    private val config: MesonBannerAdapter2?
) : BaseAdapter(), AdAdapter2 {

    private val adRef = WeakReference(ad)

    /**
     * Returns null when the config section is missing, the banner has been collected, or the value
     * found is not a String. The lookup key and its md come from the details.
     */
    private fun read(details: com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails?): String? =
        details?.let { ReflectionHelper.getValue(it.key, adRef.get(), it.md) as? String }

    override fun getAdSdk(): AdSdk = AdSdk.MESON
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk
    override fun getAdUnitId(): String = mediatorExtraData.placementId
    override fun getCreativeId(): String? = read(config?.clickIdConfig)
    override fun getInstanceId(): String? = mediatorExtraData.adId
    override fun getTag(): String? = null
    override fun getHtml(): String? = null
    override fun getAdMarkup(): String? = read(config?.rawConfig)
    override fun getAdFormatType(): NativeAdType? = null
    override fun getAdFormatInfo(): AdFormatInfo = mediatorExtraData.getAdSizeOrDefault(AdFormat.BANNER)
    override fun getExtractor(): AdViewHolder<*>? = null
    /**
     * Falls back to an empty string whenever no creative id can be read.
     */
    override fun getAdId(objectToSearch: Any?): String = getCreativeId().orEmpty()
    override fun getViewGroup(): ViewGroup? = adRef.get() as? ViewGroup
    override fun onAdLoaded(ad: Any?) {}
    override fun onStop() {}
    override fun observeForegroundActivity() {}
    override fun onActivityResumed(activity: Activity?) {}
    override fun release() = adRef.clear()
}
