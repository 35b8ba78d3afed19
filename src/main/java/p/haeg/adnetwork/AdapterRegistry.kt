/*
 * Holds the process-wide table of detected ad network adapters keyed by AdSdk, together with the
 * supported-version and enabled-network JSON tables. applyConfigs refreshes under a lock: it drops
 * the mismatch listener and the version table, stores the new tables, rebuilds the adapter map and
 * starts background version lookups. Queries read these tables without locking. Each refresh
 * clears the listener, so setAdapterMismatchListener must be called again afterwards for
 * mismatches to be reported.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdapterMismatchListener
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object AdapterRegistry {

    private var supportedAdNetworkVersions: JSONObject? = null
    private var enabledAdNetworks: JSONObject? = null
    private var adapterMismatchListener: AdapterMismatchListener? = null

    /**
     * A concurrent map lets background version lookups and outside readers iterate it while
     * registerAdapters writes; getAdapterList hands out this live map, so callers see later
     * changes and can modify it.
     */
    private val adapters = ConcurrentHashMap<AdSdk, AdNetwork>()

    @Synchronized
    fun applyConfigs(
        supportedAdNetworkVersionConfig: JSONObject?,
        enabledAdNetworksConfig: JSONObject?,
        needToPrint: Boolean,
    ): Boolean {
        clearAdapters()

        supportedAdNetworkVersions = supportedAdNetworkVersionConfig
        enabledAdNetworks = enabledAdNetworksConfig

        registerAdapters()
        logAdapterVersions()

        // The report prints only when asked, in debug mode, and when no mediator is integrated.
        if (needToPrint && MibeFenInternal.isDebugMode && !isMediatorIntegrated()) {
            IntegratedNetworksDebugger.printDebugReport(adapters)
        }

        return true
    }

    /**
     * Null when no table is applied, the key adSdk.lowerCaseName is absent, or its value is not an
     * array.
     */
    fun getSupportedVersions(adSdk: AdSdk): JSONArray? {
        return supportedAdNetworkVersions?.optJSONArray(adSdk.lowerCaseName)
    }

    fun getAdapterStatus(adSdk: AdSdk): AdapterStatus? {
        return adapters[adSdk]?.getAdapterStatus()
    }

    fun getAdapterList(): ConcurrentHashMap<AdSdk, AdNetwork> {
        return adapters
    }

    fun isAdapterEnabled(adSdk: AdSdk): Boolean {
        // False when no enabled table is applied or the key is missing.
        return enabledAdNetworks?.optBoolean(adSdk.lowerCaseName, false) ?: false
    }

    // Resolves every registered adapter's version in the background
    fun logAdapterVersions() {
        // Return values are dropped here; one outer task walks the live map and starts a separate
        // task for each adapter's lookup.
        ClassAvailability.runAsync {
            adapters.forEach { (_, adapter) ->
                ClassAvailability.runAsync {
                    adapter.getAdapterVersion()
                }
            }
        }
    }

    fun isMediatorIntegrated(): Boolean {
        return MibeFen.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    /**
     * enabledAdNetworks is left untouched; applyConfigs overwrites it afterwards.
     * The adapters stay until registerAdapters replaces them, so a network read while the tables
     * are applied again is never missing.
     */
    fun clearAdapters() {
        adapterMismatchListener = null
        supportedAdNetworkVersions = null
    }

    /**
     * Registers a separate IronSourceNetworkInfo instance under LEVELPLAY, only if IRONSOURCE is
     * already in the map.
     */
    fun mirrorIronSourceToLevelPlay() {
        if (adapters.containsKey(AdSdk.IRONSOURCE)) {
            adapters[AdSdk.LEVELPLAY] = IronSourceNetworkInfo()
        }
    }

    fun notifyAdapterMismatches() {
        // Runs only when a listener is set, and calls it even when no adapter reports
        // VERSION_MISMATCH, with an empty map; each entry carries the adapter's version, the fixed
        // string below and its SDK range.
        adapterMismatchListener?.let { listener ->
            val mismatchedAdapters = mutableMapOf<AdSdk, AdapterVersionInfo>()
            adapters.filterValues { it.getAdapterStatus() == AdapterStatus.VERSION_MISMATCH }
                .forEach { (adSdk, adapter) ->
                    mismatchedAdapters[adSdk] =
                        AdapterVersionInfo(
                            adSdk,
                            adapter.getAdapterVersion(),
                            "2.31.1",
                            adapter.getSdkVersionRange()
                        )
                }
            listener.onAdapterMismatchDone(mismatchedAdapters)
        }
    }

    fun getVersion(adSdk: AdSdk): String {
        return adapters[adSdk]?.getAdapterVersion() ?: "0.0.0"
    }

    fun getVersionFromField(clazz: Class<*>, fieldNameOfVersion: String): String {
        return AdMarkupExtractor.getFieldValue(clazz, fieldNameOfVersion) ?: "0.0.0"
    }

    /**
     * Mismatches are reported at once, so a listener set after applyConfigs still hears about the
     * current adapters.
     */
    fun setAdapterMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        this.adapterMismatchListener = adapterMismatchListener
        notifyAdapterMismatches()
    }

    /**
     * Only adapters whose isAvailable() is true are stored, in place of the ones applied before,
     * and each one is stored before applyConfigs returns.
     */
    fun registerAdapters() {
        // Every call builds a fresh instance of each candidate; retainAll first drops keys whose
        // adapter is no longer available, then the available ones are put, and a later entry
        // overwrites an earlier one with the same adSdk.
        listOf(
            AdColonyAdapter(),
            AdMobAdapter2(),
            AdMostAdapter(),
            AmazonAdapter(),
            AppLovinNetworkInfo(),
            AppodealAdapter(),
            BidMachineAdSdk(),
            BigoAdapterInfo(),
            ChartboostAdNetwork(),
            FyberAdNetwork(),
            GamAdapterInfo(),
            HyBidAdapter(),
            InMobiAdapterInfo(),
            IronSourceNetworkInfo(),
            AppLovinMaxSdkInfo(),
            FacebookAdNetwork(),
            MintegralAdapter(),
            MolocoNetwork(),
            MyTargetNetwork(),
            NimbusSdkProvider(),
            OpenWrapDfpNetwork(),
            PrebidSdkInfo(),
            SmaatoAdapter(),
            PangleSdkInfo(),
            TapjoyAdapter(),
            UnityAdSdkInfo(),
            VungleAdapter(),
            XMediatorAdapter(),
            YandexSdkInfo()
        )
            .filter { it.isAvailable() }
            .also { found -> adapters.keys.retainAll(found.map { it.adSdk }.toSet()) }
            .forEach {
                ClassAvailability.safeRun {
                    adapters[it.adSdk] = it
                }
            }
        mirrorIronSourceToLevelPlay()
    }
}
