/*
 * Helpers for AppLovin MAX ads. They find the waterfall response that matches an ad, read adapter
 * response parameters and bid responses by reflection, and write revenue fields to JSON. They can
 * also set one enum constant into a MaxFullscreenAdImpl. enumConstant and enumStateProperty are
 * shared state: loadEnumState fills them from the SDK config, and injectEnumState uses them. Most
 * lookups catch failures and return null or false instead of throwing.
 */
package p.haeg.adnetwork

import android.os.Bundle
import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import p.haeg.adnetwork.ErrorLogger.logError
import java.util.Locale

object MaxAdHelper {

    /**
     * Once non-null it is never reloaded, because loadEnumState returns at once when it is set.
     */
    private var enumConstant: Any? = null
    private var enumStateProperty: String = ""

    /**
     * Takes the first waterfall response whose network name matches the ad's or whose state is
     * AD_LOADED. A blank adapter class name falls back to the "adapter_class" credential, then to
     * the AppLovin name. With no matching response, it returns the ad's network name or the
     * AppLovin name.
     */
    fun getAdapterClassName(ad: MaxAd): String {
        ad.waterfall?.networkResponses?.forEach { network ->
            val credentials = network.credentials
            val mediatedNetwork = network.mediatedNetwork
            if (mediatedNetwork.name == ad.networkName || network.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                var adapterClassName = mediatedNetwork.adapterClassName
                if (adapterClassName.isBlank()) {
                    adapterClassName = credentials?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                }
                return adapterClassName
            }
        }
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    fun getAdViewListener(
        adView: Any,
    ): Any? {
        return try {
            if (adView is MaxAdView) {
                // Reads the inner MaxAdViewImpl, then its declared adListener field. Any
                // non-MaxAdView or reflection failure gives null.
                val field = FieldAccessor.findFieldByName(adView.javaClass, "MaxAdViewImpl")
                val view = FieldAccessor.getFieldValue(adView, field) as? MaxAdViewImpl
                view?.let {
                    val adLoaderField = FieldAccessor.findDeclaredField(it.javaClass, "adListener")
                    FieldAccessor.getFieldValue(it, adLoaderField)
                }
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    fun isNativeAd(maxAd: Any?): Boolean {
        return JsonUtils2.runCatchingLogged {
            getAdapterResponseParams(maxAd)?.let {
                // Bundle.getBoolean gives false when "is_native" is absent, and any null along the
                // chain also ends in false.
                castAdapterResponseParams(it)?.serverParameters?.getBoolean("is_native") ?: false
            } ?: false
        } ?: false
    }

    fun getCredentials(ad: MaxAd): Bundle? {
        try {
            ad.getWaterfall()?.networkResponses?.forEach {
                // Uses the same matching rule as getAdapterClassName, but returns that response's
                // credentials; exceptions are swallowed into null.
                if (it.mediatedNetwork.name == ad.networkName || it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return it.credentials
                }
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    fun getZoneKey(
        jsonAd: JSONObject,
    ): String {
        val zoneId = jsonAd.optString("zone_id")
        // Without zone_id the key is built from size and type, e.g. ad_size "BANNER" and ad_type
        // "Regular" give "banner_regular".
        return if (TextUtils.isEmpty(zoneId)) {
            val width = jsonAd.optString("ad_size", "").lowercase(Locale.US)
            val height = jsonAd.optString("ad_type", "").lowercase(Locale.US)
            width + "_" + height
        } else {
            zoneId
        }
    }

    fun toJson(ad: MaxAd?): JSONObject? {
        return ad?.run {
            // JSONObject.put with a null value removes the key, so null fields such as dspName are
            // left out rather than written as null.
            JSONObject().apply {
                put("revenue", revenue)
                put("precision", revenuePrecision)
                put("networkName", networkName)
                put("networkPlacement", networkPlacement)
                put("dspName", dspName)
                put("dspId", dspId)
                put("creativeId", creativeId)
            }
        }
    }

    /**
     * Runs only when MaxFullscreenAdImpl is on the classpath. It finds that object inside
     * rootObject up to maxDepth and sets the field named enumStateProperty to the cached constant;
     * failures are logged, not thrown.
     */
    fun injectEnumState(rootObject: Any?, maxDepth: Int) {

        if (ClassAvailability.isClassAvailable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) {

            loadEnumState()

            // Nothing to inject when no constant could be loaded for this SDK version.
            if (enumConstant == null) return

            try {
                val maxFullscreenAdImpl = ReflectionHelper.extract(MaxFullscreenAdImpl::class.java, rootObject, maxDepth)
                val field = maxFullscreenAdImpl?.javaClass?.getDeclaredField(enumStateProperty)
                field?.isAccessible = true
                field?.set(maxFullscreenAdImpl, enumConstant)
            } catch (e: Exception) {
                logError(e)
            }
        }
    }


    fun isVersionSupported(currentVersion: String?): Boolean {

        if (currentVersion != null) {
            val currentVersionNumber = try {
                // Dots are stripped before comparing, e.g. "11.0.5" becomes 1105 and passes, while
                // "10.9.0" becomes 1090 and fails. A null or unparsable version counts as
                // supported.
                currentVersion.replace(".", "", false).toInt()
            } catch (e: Exception) {
                logError(e)
                return true
            }
            return currentVersionNumber >= 1105
        }

        return true
    }


    fun loadEnumState() {
        if (enumConstant == null) {
            val sdkVersion = AdapterManager.getDefaultInstance().getSdkVersion(AdSdk.MAX)
            val sdkHolder = AHConfig.sdkHolder
            val mmSection = sdkHolder.getJsonObject("mm")
            val versionSection = mmSection.optJSONObject("v")
            versionSection?.let {
                // A missing version or "es" entry returns with enumConstant still null, so the
                // next call tries again.
                val versionObject = versionSection.optJSONObject(sdkVersion) ?: return
                val esObject = versionObject.optJSONObject("es") ?: return

                val p = esObject.optString("p", "")
                // Set before the class lookup, so it keeps its value even when loading the
                // constant fails.
                enumStateProperty = p

                try {
                    val c = esObject.optString("c", "")
                    // "c" names a nested class of MaxFullscreenAdImpl, and the first constant of
                    // that enum is cached. A non-enum or empty enum throws here, the error is
                    // logged and the constant stays null.
                    val className = "com.applovin.impl.mediation.ads.MaxFullscreenAdImpl$$c"
                    val clazz = Class.forName(className) as Class<Enum<*>>
                    val enumConstants = clazz.enumConstants
                    enumConstant = enumConstants[0]
                } catch (e: Exception) {
                    logError(e)
                }
            }
        }
    }


    fun getBidResponse(maxAd: Any?): String? {
        return JsonUtils2.runCatchingLogged {
            // Uses the default md of 3; a result that is not a String becomes null.
            val adapterResponseParams = getAdapterResponseParams(maxAd)
            val maxAdapterResponseParams = castAdapterResponseParams(adapterResponseParams)
            maxAdapterResponseParams?.bidResponse
        } as? String
    }

    fun getBidResponseForFormat(maxAd: Any?, adFormat: AdFormat): String? {
        return JsonUtils2.runCatchingLogged {
            val adView = AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, adFormat)
            // The hard cast throws inside the runCatchingLogged block when the AppLovin object for
            // this format is not AdDetails.
            val adDetailsConfig = adView as AdDetails
            val md = adDetailsConfig.maxBiddingData.md
            val adapterResponseParams = getAdapterResponseParams(maxAd, md.toInt())
            val maxAdapterResponseParams = castAdapterResponseParams(adapterResponseParams)
            maxAdapterResponseParams?.bidResponse
        } as? String
    }

    /**
     * Returns null for a null ad or when MaxAdapterResponseParameters is not on the classpath; md
     * is passed to ReflectionHelper.extract.
     */
    fun getAdapterResponseParams(ad: Any?, md: Int = 3): Any? {
        return ad?.run {
            if (ClassAvailability.isClassAvailable("com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters")) {
                ReflectionHelper.extract(
                    ReflectionId.APPLOVIN_ADAPTER_RESPONSE_PARAMS,
                    MaxAdapterResponseParameters::class.java,
                    this,
                    md
                )
            }
            else null
        }
    }

    fun castAdapterResponseParams(params: Any?): MaxAdapterResponseParameters? {
        return params as? MaxAdapterResponseParameters
    }
}
