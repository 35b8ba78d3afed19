/*
 * Extracts creative metadata from a BidMachine ad held through a weak reference: the creative id,
 * whether it is video, and, for non-banner formats, the markup with its VAST or MRAID type.
 * setAdView only extracts while creativeId is blank. Markup is first looked up by reflection with
 * the configured key. When that yields nothing, it is read from the protobuf rendering
 * configuration instead. The getters expose the results, and release clears only the markup.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.protobuf.AdExtension
import java.lang.ref.WeakReference

class BidMachineAdContent(
    val adFormat: AdFormat,
    private val config: AdConfig
) : AdMetaDataExtractor<Any>() {

    private var markupContent: String? = null
    private var markupFormat = AdDataType.MRAID
    /**
     * A blank value is what lets setAdView extract again.
     */
    override var creativeId: String = ""
    /**
     * Stays HTML unless the auction result reports the Video creative format.
     */
    private var contentType = CreativeType3.HTML

    override fun setAdView(adView: WeakReference<Any>) {
        if (creativeId.isBlank()) {
            if (ClassAvailability.isClassAvailable("io.bidmachine.BidMachineAd")) {
                // A cleared reference or an object that is not a BidMachineAd leaves every field
                // unchanged.
                val ad = adView.get() as? BidMachineAd<*, *, *, *, *, *>
                ad?.let {
                    applyCreativeFormat(it)
                    // A missing auction result keeps the id blank, so a later call retries the
                    // whole extraction.
                    creativeId = it.auctionResult?.creativeId ?: ""
                    if (adFormat != AdFormat.BANNER) {
                        try {
                            val fieldResult = ReflectionHelper.findByKey(
                                ReflectionId.UNCACHEABLE, it, config.data.key, config.data.md
                            )
                            // markupFound is Unit whenever a String value was found, and null when
                            // the lookup, its value or the String cast yields nothing.
                            val markupFound = fieldResult?.value?.let { value ->
                                markupContent = value as? String
                                markupContent?.let { markup ->
                                    if (markup.startsWith("<?xml")) {
                                        markupFormat = AdDataType.VAST
                                    }
                                }
                            }
                            // Fall back to the protobuf rendering configuration when no markup was found
                            if (markupFound == null) {
                                readRenderingConfig(it)
                                return
                            }
                        } catch (e: Exception) {
                            // A reflection failure is logged and leaves the markup unset.
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }
    }

    override fun getData(): Nothing? {
        return null
    }

    override val platform: CreativeType3 get() {
        return contentType
    }

    override val extractorName: String get() {
        return creativeId
    }

    override val adSlot: String? get() {
        return markupContent
    }

    /**
     * creativeId stays set, so once it is non-blank, setAdView will not refill the markup.
     */
    override fun release() {
        markupContent = null
    }

    override fun clearAdView() {
    }

    fun isVast(): Boolean {
        return markupFormat == AdDataType.VAST
    }

    private fun readRenderingConfig(it: Any) {
        try {
            if (ClassAvailability.isClassAvailable("com.explorestack.protobuf.adcom.Ad") &&
                ClassAvailability.isClassAvailable("io.bidmachine.protobuf.AdExtension")
            ) {
                // Reads the protobuf Ad out of the BidMachine object, then reads its AdExtension
                // out of that Ad.
                val protoAd = ReflectionHelper.extract(
                    ReflectionId.BID_MACHINE_PROTOBUF_AD,
                    Ad::class.java,
                    it,
                    2
                )
                val protoExtension = ReflectionHelper.extract(
                    ReflectionId.BID_MACHINE_PROTOBUF_AD_EXTENSION,
                    AdExtension::class.java,
                    protoAd,
                    1
                )
                // Parses the extension again from its bytes and scans every phase, looking only at
                // each phase's first ad. If several phases hold an MRAID ad, the last one wins. An
                // empty ads list throws and ends the scan through the catch below.
                AdExtension.parseFrom(protoExtension?.toByteArray())?.let { extension ->
                    extension.renderingConfiguration?.let { configuration ->
                        configuration.phasesList?.forEach { phase ->
                            phase?.let {
                                val ad = phase.adsList?.get(0)
                                ad?.let {
                                    val creative = it.name
                                    if (creative == "mraid") markupContent = it.source
                                }
                            }
                        }
                    }
                }
                // The format is recomputed only when markup exists, using the same XML-prefix rule
                // as setAdView.
                if (markupContent != null) {
                    markupFormat =
                        if (markupContent?.startsWith("<?xml") == true) AdDataType.VAST else AdDataType.MRAID
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    private fun applyCreativeFormat(it: BidMachineAd<*, *, *, *, *, *>) {
        if (ClassAvailability.isClassAvailable("io.bidmachine.CreativeFormat")) {
            // Only the Video format changes the type; any other format keeps the earlier value.
            if (it.auctionResult?.creativeFormat == CreativeFormat.Video) {
                contentType = CreativeType3.VIDEO
            }
        }
    }
}
