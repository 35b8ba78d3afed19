/*
 * Pulls ad-unit details out of LevelPlay and ironSource SDK objects by reflection, steered by a
 * per-SDK-version JSON config. switchAdFormat fills the shared state: fetchConfig stores the
 * format's AdNetworkConfig7, whose md values are passed to ReflectionHelper lookups, and
 * loadConfig reads the version's settings. The lookups chain together: isBidding reads the
 * instance name from an extracted LevelPlayAdInfo, findBiddingServerData then calls
 * findServerData, and resolveAdObject can swap in a cached SDK object. Many calls run inside
 * runCatchingLogged, and their nullable results are compared with true or defaulted so a null
 * outcome reads as false.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import java.lang.ref.WeakReference
import org.json.JSONObject

object LevelPlayAdResolver {

    /**
     * Set by fetchConfig; its nested md values feed each reflection lookup, and each caller
     * supplies its own fallback when they are null.
     */
    private var currentConfig : AdNetworkConfig7? = null
    /**
     * Stays null until loadConfig finds an entry for the running SDK version, so
     * getOrCreateCachedAdObject retries loadConfig on each call until then.
     */
    private var settingsJson : JSONObject? = null
    /**
     * Computed once on first access: true when compareVersions ranks the registered LevelPlay
     * version at or above 8.8.0.
     */
    private val versionSupported by lazy {
        AppUtils.compareVersions(
            AdapterRegistry.getVersion(AdSdk.LEVELPLAY), "8.8.0"
        ) >= 0
    }

    /**
     * Starts non-empty, so getExpirationMethod reloads only after a config entry lacking "exm" has
     * set it to the empty string that optString returns.
     */
    private var expirationMethod = "a"
    /**
     * Returned as-is once filled; a null lookup result is not kept, so the lookup runs again next
     * time.
     */
    private var cachedAdObject: Any? = null

    private fun loadConfig() {
        // The version string must match a key of the "v" object exactly.
        val version = AdapterManager.getDefaultInstance().getSdkVersion(AdSdk.IRONSOURCE)

        val jsonObject = AHConfig.sdkHolder.getJsonObject("lp")
        val versionsObj = jsonObject.optJSONObject("v")
        val config = versionsObj?.optJSONObject(version)

        // With no entry for this version, the earlier values stay in place.
        if (config != null) {
            expirationMethod = config.optString("exm")
            settingsJson = config.optJSONObject("nst")
        }
    }

    private fun fetchConfig(adFormat: AdFormat) {
        val adObj = AdapterManager.getDefaultInstance().getAdObject(AdSdk.LEVELPLAY, adFormat)
        // Any object that is not an AdNetworkConfig7 clears currentConfig, which makes every
        // lookup use its fallback.
        currentConfig = (adObj as? AdNetworkConfig7)
    }

    fun isBiddingInstance(adObj: Any?, instanceId: String?): Boolean {
        return JsonUtils2.runCatchingLogged {
            if (adObj == null || instanceId == null) return@runCatchingLogged false
            if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionData")) return@runCatchingLogged false

            // Uses 5 when no config value is set; a match needs the same instance id and a name
            // containing "bidding" in any case.
            val clientIds = ReflectionHelper.getObjectsOrEmpty(ImpressionData::class.java, adObj, currentConfig?.legacyBiddingInfoObj?.md ?: 5)
            for (id in clientIds) {
                if (id.instanceId == instanceId && id.instanceName.contains("bidding", true))
                    return@runCatchingLogged true
            }
            false
        } == true
    }

    fun getInstanceServerData(adObj: Any?, instanceId: String?): String? {
        return JsonUtils2.runCatchingLogged {
            // Server data is read only for instances that isBiddingInstance confirms.
            if (!isBiddingInstance(adObj, instanceId)) return@runCatchingLogged null
            readServerData(adObj)
        }
    }

    fun isBidding(adObject: Any?): Boolean {
        return JsonUtils2.runCatchingLogged {
            // A null info or name gives null, which the comparison with true turns into false.
            toLevelPlayAdInfo(adObject)?.instanceName?.contains("bidding", ignoreCase = true)
        } == true
    }

    fun isLevelPlayInterstitial(adObject: Any?): Boolean {
        return ClassAvailability.isClassAvailable("com.unity3d.mediation.interstitial.LevelPlayInterstitialAd")
                && adObject is LevelPlayInterstitialAd
    }

    fun isVersionSupported(): Boolean {
        return versionSupported
    }

    fun getExpirationMethod() : String{
        if (expirationMethod.isEmpty()) loadConfig()
        return expirationMethod
    }

    fun findServerData(
        adObject: Any?,
        isCorrectAdData: (AdData) -> Boolean
    ): String? {
        return JsonUtils2.runCatchingLogged {
            if (adObject == null) return@runCatchingLogged null
            if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return@runCatchingLogged null

            // The first try uses the legacy data value from currentConfig, and the result is kept
            // only if the caller's predicate accepts it.
            val adData = ReflectionHelper.extract(
                ReflectionId.LEVELPLAY_AD_DATA,
                AdData::class.java,
                adObject,
                currentConfig?.legacyBiddingDataObj?.md
            )

            return@runCatchingLogged if (adData != null && isCorrectAdData(adData)) {
                adData.getServerData()
            } else {
                // Fallback scan with argument 10: skips objects with blank server data and returns
                // the first that the predicate accepts.
                ReflectionHelper.getObjectsOrEmpty(AdData::class.java, adObject, 10).asSequence()
                    .filter { !it.getServerData().isNullOrBlank() }.find { isCorrectAdData(it) }
                    ?.getServerData()
            }
        }
    }

    fun findBiddingServerData(adObject: Any?, isCorrectAdData: (AdData) -> Boolean): String? {
        return JsonUtils2.runCatchingLogged {
            if (adObject == null) return@runCatchingLogged null

            // Non-bidding ads return null without any AdData search.
            if (isBidding(adObject)) {
                findServerData(adObject, isCorrectAdData)
            } else {
                null
            }
        }
    }

    //region Helper Functions

    fun getAdapterData(obj: Any?): Any? {
        return JsonUtils2.runCatchingLogged {
            if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return@runCatchingLogged null
            getWeakReferenced((obj as? AdapterBaseWrapper)?.getAdapterBaseInterface())
        }
    }

    fun getWeakReferenced(data: Any?): Any? {
        return data?.let {
            // Gives the referent of the extracted WeakReference, or null when none is found or it
            // has been cleared; the md argument falls back to 0.
            ReflectionHelper.extract(
                ReflectionId.LEVELPLAY_DATA_WEAK_REF,
                WeakReference::class.java,
                data,
                currentConfig?.weakRefObj?.md ?: 0,
            )?.get()
        }
    }

    fun toLevelPlayAdInfo(adObject: Any?): LevelPlayAdInfo? {
        return if (adObject != null && ClassAvailability.isClassAvailable("com.unity3d.mediation.LevelPlayAdInfo")) {
            // The md argument stays nullable here, unlike getWeakReferenced, which substitutes 0.
            ReflectionHelper.extract(
                ReflectionId.LEVELPLAY_INFO,
                LevelPlayAdInfo::class.java,
                adObject,
                currentConfig?.biddingInfoObj?.md
            )
        } else {
            null
        }
    }

    fun toJsonObject(adInfo: LevelPlayAdInfo?): JSONObject? {
        return adInfo?.let { info ->
            info.toString()?.let { parseAdInfoString(it) }
        }
    }

    // Parses "key: value, key: value" text into a JSON object
    private fun parseAdInfoString(adInfoString: String?): JSONObject? {
        if (adInfoString.isNullOrEmpty()) return null

        return try {
            // Example: "instanceName: bidding_x, revenue: 0.1" yields two pairs; an entry without
            // ": " is dropped, and a value that itself contains ", " is cut at that point.
            val pairs = adInfoString.split(", ").mapNotNull { entry ->
                entry.split(": ", limit = 2)
                    .takeIf { it.size == 2 }
                    ?.let { it[0].trim() to it[1].trim() }
            }
            // With duplicate keys, the later pair wins in toMap; every value stays a string.
            JSONObject(pairs.toMap())
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    fun toJsonObject(adInfo: AdInfo?): JSONObject? {
        // Unlike the LevelPlayAdInfo overload, the text is parsed as JSON directly, so malformed
        // text throws JSONException to the caller.
        return adInfo?.let { info ->
            info.toString()?.let { JSONObject(it) }
        }
    }

    fun readServerData(adObject: Any?): String? {
        return JsonUtils2.runCatchingLogged {
            if (adObject == null) return@runCatchingLogged null
            if (ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
                // Uses biddingDataObj, not the legacy value that findServerData tries first.
                ReflectionHelper.extract(
                    ReflectionId.LEVELPLAY_AD_DATA,
                    AdData::class.java,
                    adObject,
                    currentConfig?.biddingDataObj?.md
                )?.getServerData()
            } else null
        }
    }

    fun getOrCreateCachedAdObject(): Any? {
        cachedAdObject?.let { return it }
        return JsonUtils2.runCatchingLogged {
            if (settingsJson == null) loadConfig()

            // Class and method names come from the "nst" settings
            val className = settingsJson?.optString("c")
            val methodName = settingsJson?.optString("m")
            if (className.isNullOrEmpty() || methodName.isNullOrEmpty()) return@runCatchingLogged null

            // The class is looked up within the com.ironsource.mediationsdk package.
            cachedAdObject = FieldAccessor.getValue("com.ironsource.mediationsdk", className, methodName)
            return@runCatchingLogged cachedAdObject
        }
    }

    fun resolveAdObject(ad: Any?, adSdk: AdSdk): Any? {
        // Example: LEVELPLAY on 8.8.0 or later gets the cached object in place of ad, while
        // IRONSOURCE or an older version gets ad back unchanged.
        return if (adSdk != AdSdk.IRONSOURCE && isVersionSupported()) getOrCreateCachedAdObject() else ad
    }

    fun switchAdFormat(adFormat: AdFormat) {
        // Refreshes both parts of the shared state: first the reflection values for the new
        // format, then the version settings.
        fetchConfig(adFormat)
        loadConfig()
    }

    // Scans the adapter's superclass fields, last to first, for the loaded-successfully state
    fun isLoadedSuccessfully(obj: Any?): Boolean {
        return JsonUtils2.runCatchingLogged {
            val adData = getAdapterData(obj)
            adData?.javaClass?.superclass?.declaredFields.orEmpty()
                .indices
                .reversed()
                .any {
                    // Each field is made accessible, and its toString is compared
                    // case-insensitively with the performance text; a missing adapter or
                    // superclass gives an empty range and so false.
                    adData?.javaClass?.superclass?.declaredFields
                        ?.get(it)?.apply { isAccessible = true }
                        ?.get(adData)
                        ?.toString().equals("AdInstancePerformance(performance=LoadedSuccessfully)", true)
                }
        } ?: false
    }
    //endregion
}
