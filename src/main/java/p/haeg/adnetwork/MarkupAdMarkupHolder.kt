/*
 * Pulls the bid response out of a Moloco FullscreenAd through AdMarkupExtractor, then keeps the
 * creative id and the ad markup from the first bid. Markup is kept only when it looks like VAST or
 * XML, which also switches the reported type to VAST/VIDEO. setAdView does its work only while the
 * creative id is blank, and release blanks the id so that a later call extracts again.
 */
package p.haeg.adnetwork

import com.moloco.sdk.publisher.FullscreenAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class MarkupAdMarkupHolder(
    private val adConfig: AdNetworkConfigHolder?,
    private val dataRefId: ReflectionId
) : AdMetaDataExtractor<Any>() {

    private var adViewRef: WeakReference<Any>? = null

    private var bidJson: JSONObject? = null
    private var adMarkup: String? = null

    private var refTypeVal: AdDataType = AdDataType.MRAID
    private var platformVal: CreativeType3 = CreativeType3.HTML


    private var creativeIdVal: String = ""


    override fun clearAdView() {

    }

    override fun setAdView(adView: WeakReference<Any>) {
        if (creativeIdVal.isBlank()) {
            if (ClassAvailability.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) {
                // The as? cast wraps null when the object is not a FullscreenAd, so the next check
                // skips extraction.
                adViewRef = WeakReference(adView.get() as? FullscreenAd)
                if (adViewRef?.get() != null) {
                    val configSource = adConfig?.obj
                    if (configSource != null) {
                        AdMarkupExtractor.extract(
                            dataRefId,
                            adViewRef?.get()!!,
                            configSource.key,
                            configSource.md
                        )?.value?.let {
                            val json = JSONObject(it)
                            // Uses the first bid of the first seatbid entry.
                            json.optJSONArray("seatbid")?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)?.let { data ->
                                creativeIdVal = data.optString("crid")
                                adMarkup = data.optString("adm")
                            }
                            bidJson = json
                        }
                    }
                    adMarkup?.let { adm ->
                        if (adm.startsWith("<VAST",true) || adm.startsWith("<?xml",true)) {
                            refTypeVal = AdDataType.VAST
                            platformVal = CreativeType3.VIDEO
                        } else {
                            adMarkup = null
                        }

                    }
                }
            }
        }
    }

    override val refType: AdDataType
        get() = refTypeVal

    override val platform: CreativeType3
        get() = platformVal

    /**
     * Reports the creative id, which is "" until an extraction finds one.
     */
    override val extractorName: String
        get() = creativeIdVal

    override fun getData(): String? {
        return adMarkup
    }

    /**
     * Clears the id too, so a later setAdView call extracts again.
     */
    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        // refTypeVal and platformVal are not reset here, so they keep the values from the last
        // extraction.
        bidJson = null
        adMarkup = null
        creativeIdVal = ""
    }

}
