/*
 * Pulls metadata out of a Bigo native ad given as a weak reference: the creative type, the
 * creative id, the title and the description, then either a video link and landing URL parsed from
 * VAST markup or an image URL and landing URL dug out of the ad's internal fields by reflection.
 * setAdView drives the whole extraction, and populateData picks the VAST or JSON path depending on
 * whether a field within the configured depth holds the configured markup key. Every reflective
 * lookup reads the shared config, which is loaded at construction and loaded again by clearAdView.
 * release drops the view reference and the collected JSON, and the getters expose the last result.
 */
package p.haeg.adnetwork

import android.util.Xml
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import sg.bigo.ads.api.NativeAd
import java.io.StringReader
import java.lang.ref.WeakReference

internal class BigoNativeAd : AdMetaDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var adViewRef: WeakReference<Any>? = null
    override var creativeId: String? = null
    private var creativeType = CreativeType3.UNKNOWN
    private var responseFormat = AdDataType.UNKNOWN
    /**
     * When config is null, populateData takes the JSON path, because findString returns null for a
     * null key, and getImageUrl finds no image.
     */
    private var config: BigoNativeAdConfig? = AdapterManager.getDefaultInstance().getAdObject(
        AdSdk.BIGO_ADS, AdFormat.NATIVE
    ) as BigoNativeAdConfig?

    override fun setAdView(adView: WeakReference<Any>) {
        adViewRef = adView
        // If the referent is gone or is not a NativeAd, only the reference is stored, so data and
        // creativeId keep whatever an earlier call set.
        val ad = adView.get() as? NativeAd ?: return
        resolveCreativeType(ad)
        creativeId = ad.creativeId
        val tempData = JSONObject().apply {
            put("title", ad.title)
            put("description", ad.description)
        }
        // This must be assigned before populateData runs, because that method returns early on a
        // null data and adds its keys to this same object.
        data = tempData
        populateData(ad)
    }

    private fun populateData(bigoAd: NativeAd) {
        val dataLocal = data ?: return
        val markupKey = config?.vastXml?.key
        val md = config?.vastXml?.md
        // The whole string whose text contains the key is taken as the markup, searched up to md
        // levels into the ad's object graph.
        val xmlString = findString(bigoAd, markupKey, md)?.first
        val isVastXml = !xmlString.isNullOrBlank()
        // A blank or missing markup string gives JSON, and any non-blank one gives VAST, so the
        // else branch below is never reached.
        responseFormat = if (isVastXml) AdDataType.VAST else AdDataType.JSON
        when (responseFormat) {
            AdDataType.JSON -> {
                val imageUrl = getImageUrl(bigoAd)
                imageUrl?.let { dataLocal.put("image_url", it) }
                val landingUrl = getLandingUrl(bigoAd)
                landingUrl?.let { dataLocal.put("landing_url", it) }
            }

            AdDataType.VAST -> {
                val time = System.currentTimeMillis()
                val parser = Xml.newPullParser().apply {
                    // With namespaces off, parser.name is the raw tag name, so only unprefixed
                    // MediaFile and ClickThrough tags match.
                    setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    setInput(StringReader(xmlString))
                }
                var particle = parser.eventType
                var videoUrl: String? = null
                var foundClickUrl: String? = null
                // The whole document is read; a later MediaFile or ClickThrough replaces an earlier one
                while (particle != XmlPullParser.END_DOCUMENT) {
                    when (particle) {
                        XmlPullParser.START_TAG -> {
                            val name = parser.name
                            if (name == "MediaFile") {
                                // The text is read from whatever event follows the start tag; if
                                // that event is not text, the value becomes null.
                                parser.next()
                                videoUrl = parser.text?.trim()
                            } else if (name == "ClickThrough") {
                                parser.next()
                                foundClickUrl = parser.text?.trim()
                            }
                        }
                    }
                    // This runs after the inner next(), so the event right after a tag's text,
                    // usually its end tag, is stepped over.
                    particle = parser.next()
                }
                // JSONObject.put with a null value removes the key, so a missing MediaFile or
                // ClickThrough leaves no entry rather than a null one.
                dataLocal.put("video_link", videoUrl)
                dataLocal.put("landing_url", foundClickUrl)
                println("Bigo time took: ${System.currentTimeMillis() - time}ms")
            }

            else -> {}
        }
    }

    private fun resolveCreativeType(bigoAd: NativeAd) {
        try {
            // Reading the type is guarded; on failure creativeType keeps its previous value, which
            // starts as UNKNOWN, and any non-VIDEO type maps to NORMAL.
            val type = bigoAd.creativeType
            creativeType =
                if (type == NativeAd.CreativeType.VIDEO) CreativeType3.VIDEO else CreativeType3.NORMAL
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    private fun getImageUrl(bigoAd: NativeAd): String? {
        var imageUrl: String? = null
        // The depth falls back to 2, but without config.data every candidate is rejected below, so
        // the result is then null.
        val md = config?.data?.md ?: 2

        // The first Object array within md levels is taken if it is non-empty, is not a String
        // array, and its first element's class declares exactly ml fields (for example, ml = 5
        // needs five of its own declared fields).
        ReflectionHelper.getObjectsOrEmpty(
            Array<Any>::class.java,
            bigoAd,
            md
        ).firstNotNullOfOrNull { obj ->
            val array = obj as Array<*>
            if (array.isEmpty() || array.isArrayOf<String>()) return@firstNotNullOfOrNull null

            val imageData = config?.data ?: return@firstNotNullOfOrNull null
            if (array[0]!!.javaClass.declaredFields.size != imageData.ml) return@firstNotNullOfOrNull null

            array
        }?.let {
            // This return exits getImageUrl itself, not just the let block.
            val imageFile = it[0] ?: return null
            imageUrl = getUrlsOrEmpty(imageFile).firstOrNull()
        }

        return imageUrl
    }

    /**
     * The description text is tried first, then the call-to-action text, then a last search that
     * takes the URL from the holder of the description text itself rather than from a map-holding
     * parent.
     */
    private fun getLandingUrl(bigoAd: NativeAd): String? {
        val desc = bigoAd.description
        var url: String? = findUrl(desc, bigoAd, config)
        if (url == null) {
            val button = bigoAd.callToAction
            url = findUrl(button, bigoAd, config)
        }
        if (url == null) {
            url = findUrlInDescription(bigoAd, config)
        }
        return url
    }

    private fun extractUrl(parentObj: Any?): String? {
        return parentObj?.let { getUrlsOrEmpty(it).firstOrNull() }
    }

    private fun loadCachedObject(md: Int?, obj: Any): Any? {
        return findParent(obj, md) { it is LinkedHashMap<*, *> }
    }

    private fun findUrlInDescription(bigoAd: NativeAd, config: BigoNativeAdConfig?): String? {
        val source = findString(bigoAd, bigoAd.description, config?.landingPageObj?.md ?: 1)?.second
        return extractUrl(source)
    }

    private fun findUrl(
        s: String?,
        bigoAd: NativeAd,
        config: BigoNativeAdConfig?
    ): String? {
        var url: String? = null
        // The cases are tested in order by equality, so if the description and call-to-action
        // texts are equal, the call-to-action option wins. A title or an unmatched string falls
        // through to alternativeLandingPage and then to a default-built details object.
        val landingPageOption = when (s) {
            bigoAd.callToAction -> config?.landingPageByCallToAction
            bigoAd.description -> config?.landingPageByDescription
            bigoAd.title -> null
            else -> null
        }
        val options = landingPageOption
            ?: config?.alternativeLandingPage
            ?: RefGenericConfigAdNetworksDetails()

        val source = findString(bigoAd, s, options.md)?.second

        val obj = source ?: return null
        // The fallback runs only when no object with a LinkedHashMap field is found, because the
        // let block yields Unit even when extractUrl returns null. It then searches again from the
        // same holder with alternativeLandingPage.jsonMD, or 4.
        findParent(obj, options.jsonMD) { it is LinkedHashMap<*, *> }?.let { it2 ->
            url = extractUrl(it2)
        } ?: let {
            val cachedObj = loadCachedObject(
                md = config?.alternativeLandingPage?.jsonMD ?: 4,
                obj = obj
            )
            url = cachedObj?.let { extractUrl(it) }
        }
        return url
    }

    override fun clearAdView() {
        // Only the config is reloaded; data, creativeId and the view reference are kept.
        config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.BIGO_ADS, AdFormat.NATIVE
        ) as BigoNativeAdConfig?
    }

    /** The first string within the depth that holds [text], with the object whose field holds it. */
    private fun findString(from: Any, text: String?, md: Int?): Pair<String, Any>? {
        // A null or empty text yields null, so an absent config key never matches every string.
        if (text.isNullOrEmpty()) return null
        var found: String? = null
        // found is set as a side effect inside the predicate and paired with the holder only when
        // both are present.
        val parent = findParent(from, md) { (it as? String)?.contains(text) == true && run { found = it as String; true } }
        return parent?.let { p -> found?.let { it to p } }
    }

    /** The object itself or the first one within the depth (breadth-first) with a field whose value matches. */
    private fun findParent(from: Any, md: Int?, matches: (Any) -> Boolean): Any? {
        // A field that cannot be read counts as not matching instead of failing the search.
        val holds = { o: Any -> ReflectionHelper.fields(o.javaClass).any { f -> (try { f.get(o) } catch (e: Exception) { null })?.let(matches) == true } }
        // The starting object is tested first; otherwise a null depth becomes 0, and String nodes
        // are never taken as holders.
        return if (holds(from)) from else ReflectionHelper.search(from, md ?: 0) { it !is String && holds(it) }?.first
    }

    /** The URL strings in the object's own fields. */
    private fun getUrlsOrEmpty(from: Any): List<String> =
        ReflectionHelper.getObjectsOrEmpty(String::class.java, from, 1).filter { it.startsWith("http") }

    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        data = null
    }

    override fun getData(): JSONObject? = data
    override val platform: CreativeType3 get() = creativeType
    /**
     * This is an empty string until a creative id has been read.
     */
    override val extractorName: String get() = creativeId ?: ""
    /**
     * Only VAST maps to NATIVE_VAST; UNKNOWN, including before setAdView, reports NATIVE_AD.
     */
    override val metaDataSource: NativeAdType get() = when (responseFormat) {
        AdDataType.VAST -> NativeAdType.NATIVE_VAST
        else -> NativeAdType.NATIVE_AD
    }
}
