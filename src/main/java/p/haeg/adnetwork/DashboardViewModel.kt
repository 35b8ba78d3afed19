/*
 * Builds and holds the content of a four-tab integration dashboard (general info, mediation
 * status, ad networks, feature toggles) and can report a snapshot of it. initialize starts the
 * four setup functions in the lazy coroutine scope. Each setup fills its own MutableStateFlow with
 * DashboardSection lists, which the UI observes through the read-only flows. A tab is built only
 * while its flow is empty, so rebuilding a tab means clearing its flow first, as the time limit
 * switches do. logDashboardInfo reads whatever the flows hold at that moment, adds the device, app
 * and adSdk data, and passes the result to ErrorReporter as JSON.
 */
package p.haeg.adnetwork

import android.os.Build
import androidx.lifecycle.ViewModel
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AhStatus.Companion.fromFlag
import p.haeg.adnetwork.UiText.DynamicString
import p.haeg.adnetwork.UiText.StringResource

class DashboardViewModel : ViewModel() {

    /**
     * Job of the most recent initialize call; each call replaces it.
     */
    private var initJob: Job? = null

    /**
     * Starts the four tab setups concurrently, then adds one to the retry count that
     * logDashboardInfo sends as launchCount. Calling it twice counts two launches, but tabs that
     * are already filled are not rebuilt, because each setup returns early on a non-empty flow.
     */
    fun initialize() {
        initJob = CoroutineScopes.lazyScope.launch {
            awaitAll(
                async { setupGeneralInfoTab() },
                async { setupMediationStatusTab() },
                async { setupAdNetworkTab() },
                async { setupFeaturesTestTab() }
            )
            MibeFenInternal.setRetryCount(MibeFenInternal.retryCount + 1)
        }
    }

    /**
     * Each tab keeps a private mutable flow and exposes a read-only view. An empty list means the
     * tab is not built yet, and the setup functions use that as their guard.
     */
    private val generalInfoState = MutableStateFlow<List<DashboardSection>>(emptyList())
    val generalInfoFlow: StateFlow<List<DashboardSection>> = generalInfoState.asStateFlow()

    private val mediationStatusState = MutableStateFlow<List<DashboardSection>>(emptyList())
    val mediationStatusFlow: StateFlow<List<DashboardSection>> = mediationStatusState.asStateFlow()

    private val adNetworksState = MutableStateFlow<List<DashboardSection>>(emptyList())
    val adNetworksFlow: StateFlow<List<DashboardSection>> = adNetworksState.asStateFlow()

    private val featuresState = MutableStateFlow<List<DashboardSection>>(emptyList())
    val featuresFlow: StateFlow<List<DashboardSection>> = featuresState.asStateFlow()

    /**
     * Mediation SDK shown as the mediation tab header and sent as the report's mediation field;
     * null gives an empty header.
     */
    private var adSdk: AdSdk? = null

    /**
     * getMediationsTab reads this only when it builds, so a value set after the mediation tab is
     * filled shows only once that flow is emptied and rebuilt.
     */
    fun setAdSdk(adSdk: AdSdk?) {
        this.adSdk = adSdk
    }

    fun logDashboardInfo() {
        // Sections are joined in tab order: general, mediation, ad networks, features. A tab not
        // built yet is an empty list and adds nothing.
        val allSections = listOf(
            generalInfoState.value,
            mediationStatusState.value,
            adNetworksState.value,
            featuresState.value
        ).flatten()

        // The payload is turned into JSON using the app context and reported as a string under the
        // dashboard info code, with launchCount taken from the current retry count.
        ErrorReporter.report(
            ErrorCode.INTEGRATION_DASHBOARD_INFO,
            IntegrationDashboardInfo(
                mediation = adSdk,
                launchCount = MibeFenInternal.retryCount,
                date = formatTimestamp(),
                deviceInfo = buildDeviceInfo(),
                appInfo = buildSessionInfo(),
                sections = allSections
            ).toJson(MibeFen.getContext()).toString()
        )
    }

    private fun setupGeneralInfoTab() = CoroutineScopes.lazyScope.launch {
        // A filled tab is left as is; callers that want fresh rows empty the flow before calling
        // this.
        if (generalInfoState.value.isNotEmpty()) return@launch
        generalInfoState.update {
            // The three sections are built in parallel inside the launched scope, but awaitAll
            // keeps list order. The tab therefore shows app info, then SDK info, then
            // initialization status.
            awaitAll(
                async { getAppInfoTab() },
                async { getSdkInfoTab() },
                async { getInitStatusTab() }
            )
        }
    }

    private fun setupMediationStatusTab() = CoroutineScopes.lazyScope.launch {
        if (mediationStatusState.value.isNotEmpty()) return@launch
        // The mediation tab holds a single section covering all four ad formats.
        mediationStatusState.update { listOf(getMediationsTab()) }
    }

    private fun setupFeaturesTestTab() = CoroutineScopes.lazyScope.launch {
        if (featuresState.value.isNotEmpty()) return@launch
        featuresState.update {
            // One section with an empty dynamic header and four switches. Each isChecked lambda
            // reads its flag when invoked, so the switch shows the live value rather than a
            // snapshot taken here. The first two switches exclude each other: turning one on turns
            // the other off, while turning one off leaves the other alone. The time limit switches
            // empty the general info and ad network flows before calling their setups, because
            // those setups skip a non-empty flow and would otherwise keep stale rows.
            listOf(
                DashboardSection(
                    header = DynamicString(""),
                    items = listOf(
                        DashboardItem.SwitchItem(
                            title = StringResource(R.string.ah_block_all),
                            description = StringResource(R.string.ah_block_all_desc),
                            isChecked = { MibeFenInternal.isSessionFlag },
                            onCheckedChange = { value ->
                                MibeFenInternal.setSessionFlag(value)
                                if (value) MibeFenInternal.setBackgroundFlag(false)
                            }
                        ),
                        DashboardItem.SwitchItem(
                            title = StringResource(R.string.ah_report_all),
                            description = StringResource(R.string.ah_report_all_desc),
                            isChecked = { MibeFenInternal.isBackgroundFlag },
                            onCheckedChange = { value ->
                                MibeFenInternal.setBackgroundFlag(value)
                                if (value) MibeFenInternal.setSessionFlag(false)
                            }
                        ),

                        // Time limit toggles per ad format; changing one rebuilds the dependent tabs
                        DashboardItem.SwitchItem(
                            title = StringResource(R.string.ah_dashboard_tli),
                            description = StringResource(R.string.ah_dashboard_tli_desc),
                            isChecked = { MibeFenInternal.isAdFormatEnabled(AdFormat.INTERSTITIAL) },
                            onCheckedChange = { value ->
                                MibeFenInternal.setAdFormatEnabled(AdFormat.INTERSTITIAL, value)
                                generalInfoState.update { emptyList() }
                                adNetworksState.update { emptyList() }
                                setupGeneralInfoTab()
                                setupAdNetworkTab()
                            }
                        ),
                        DashboardItem.SwitchItem(
                            title = StringResource(R.string.ah_dashboard_tlr),
                            description = StringResource(R.string.ah_dashboard_tlr_desc),
                            isChecked = { MibeFenInternal.isAdFormatEnabled(AdFormat.REWARDED) },
                            onCheckedChange = { value ->
                                MibeFenInternal.setAdFormatEnabled(AdFormat.REWARDED, value)
                                generalInfoState.update { emptyList() }
                                adNetworksState.update { emptyList() }
                                setupGeneralInfoTab()
                                setupAdNetworkTab()
                            }
                        )
                    ),
                    tab = ReportSection.FEATURES
                )
            )
        }
    }

    private fun setupAdNetworkTab() = CoroutineScopes.lazyScope.launch {
        if (adNetworksState.value.isNotEmpty()) return@launch
        // One row per registered adapter, sorted by name. Time limits come from the metrics
        // tracker maps keyed by adSdk. A limit is null when its map is null or has no entry for
        // that SDK; for example, an adapter missing from rewardedSdks gets a null
        // rewardedTimeLimit.
        adNetworksState.update {
            listOf(
                DashboardSection(
                    StringResource(R.string.ah_ad_networks),
                    items = AdapterRegistry.getAdapterList()
                        .map { (adSdk, adapter) ->
                            DashboardItem.AdNetworkItem(
                                name = adSdk.adSdkName,
                                sdkVersion = adapter.getAdapterVersion(),
                                supportedVersionRange = adapter.getAdVersionRange(),
                                interstitialTimeLimit = MibeFenInternal.metricsTracker.interstitialSdks?.get(
                                    adSdk
                                )?.toString(),
                                rewardedTimeLimit = MibeFenInternal.metricsTracker.rewardedSdks?.get(
                                    adSdk
                                )?.toString(),
                                status = adapter.getAdapterStatus()
                            )
                        }
                        .sortedBy { it.name },
                    tab = ReportSection.AD_NETWORKS
                )
            )
        }
    }

    private fun getSdkInfoTab(): DashboardSection {
        // The config version uses an empty default for the config_js key.
        val blockListVersion = AHConfig.blockListConfig.blVersion
        val configVersion = AHConfig.sdkHolder.getStringOrDefault("config_js", "")

        return DashboardSection(
            header = StringResource(R.string.ah_mibefen_info),
            items = mutableListOf<DashboardItem>().apply {
                // Rows are added in this order: SDK version, blocklist version, config version,
                // then the optional Unity row.
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_sdk_version),
                        value = DynamicString("2.31.1")
                    )
                )
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_blocklist_version),
                        value = DynamicString(blockListVersion)
                    )
                )
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_config_version),
                        value = DynamicString(configVersion)
                    )
                )
                // Unity plugin version, only when the Unity bridge is present
                getUnityPluginVersion()?.let { unityVersion ->
                    if (!unityVersion.isBlank()) {
                        // A blank version string adds no row, the same as a null one.
                        add(
                            DashboardItem.LabelValueItem(
                                label = StringResource(R.string.unity_plugin_version),
                                value = DynamicString(unityVersion)
                            )
                        )
                    }
                }
            },
            tab = ReportSection.GENERAL_INFO
        )
    }

    /**
     * The version code is turned into text and stays null when unset. Only the report's appInfo
     * uses this.
     */
    private fun buildSessionInfo(): AppInfo {
        return AppInfo(
            version = GlobalParams.appVersionName,
            build = GlobalParams.appVersionCode?.toString()
        )
    }

    /**
     * A missing package name or version name shows as an empty value, and the row is kept.
     */
    private fun getAppInfoTab(): DashboardSection {
        return DashboardSection(
            header = StringResource(R.string.ah_app_info),
            items = listOf(
                DashboardItem.LabelValueItem(
                    label = StringResource(R.string.ah_bundle_id),
                    value = DynamicString(GlobalParams.packageName ?: "")
                ),
                DashboardItem.LabelValueItem(
                    label = StringResource(R.string.ah_app_version),
                    value = DynamicString(GlobalParams.appVersionName ?: "")
                )
            ),
            tab = ReportSection.GENERAL_INFO
        )
    }

    /**
     * The class is checked by name before AHUnityMediators is referenced, so the Unity bridge is
     * touched only when that class is on the classpath. Otherwise null hides the Unity row.
     */
    private fun getUnityPluginVersion(): String? =
        if (ClassAvailability.isAvailable("com.mibefen.unity.mediation.AHUnityMediators")) {
            AHUnityMediators.getUnityVersion()
        } else null

    // -- Mediations Section ------------------------------------------------
    private fun getMediationsTab(): DashboardSection {
        // Falls back to an empty header when no adSdk has been set.
        val header = DynamicString(adSdk?.adSdkName ?: "")
        val adFormatsList = listOf(AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.NATIVE)
        val adUnitRegistry = AdUnitRegistry

        // Each format adds a header, an initialization status, an impression status, a time limit
        // status for INTERSTITIAL and REWARDED only, and its unit IDs. After flattening, the four
        // formats give 4 + 5 + 5 + 4 = 18 items. Each status falls back to its matching WAITING_
        // value when the registry has no entry for the format.
        val adFormatsData = adFormatsList.map { adFormat ->
            mutableListOf<DashboardItem>().apply {
                add(DashboardItem.AdFormatHeader(adFormat))

                // The initialization status is read from interstitialAds and the impression status
                // from rewardedAds, both keyed by the current format.
                val initializationStatus =
                    adUnitRegistry.interstitialAds[adFormat] ?: IntegrationStatus.WAITING_INIT
                val impressionStatus =
                    adUnitRegistry.rewardedAds[adFormat] ?: IntegrationStatus.WAITING_IMPRESSION
                add(DashboardItem.AdFormatItem(initializationStatus))
                add(DashboardItem.AdFormatItem(impressionStatus))

                when (adFormat) {
                    AdFormat.INTERSTITIAL, AdFormat.REWARDED -> {
                        // This third status is read from nativeAds and added only for INTERSTITIAL
                        // and REWARDED.
                        val timeLimitStatus =
                            adUnitRegistry.nativeAds[adFormat] ?: IntegrationStatus.WAITING_TIME_LIMIT
                        add(DashboardItem.AdFormatItem(timeLimitStatus))
                    }
                    else -> {}
                }
                // A format with no registered unit IDs still gets an item, holding an empty list.
                val adUnitIds = adUnitRegistry.adUnitIds[adFormat] ?: emptySet()
                add(DashboardItem.AdFormatUnitIDs(adUnitIds.toList()))
            }
        }.flatten()

        return DashboardSection(header, adFormatsData, ReportSection.MEDIATIONS)
    }

    // -- SDK Initialization Section ---------------------------------------
    private fun getInitStatusTab(): DashboardSection {
        // The current settings are shown as their toString text.
        val currentSettings = AdUnitRegistry.currentSettings.toString()
        // The mute row shows the state derived through fromFlag from isAdSdkEnabled().
        val muteAutoPlay = isAdSdkEnabled().fromFlag().state
        val metrics = MibeFenInternal.metricsTracker
        // The interstitial time limit is Disabled when the format is off and Integrated once it
        // has loaded. Otherwise it is the first value in interstitialSdks written as a count, e.g.
        // 1 gives "1 second" and 3 gives "3 seconds". A null or empty map yields null, and the row
        // is then skipped below.
        val timeLimitTliStatus = (
            if (metrics.isFormatEnabled(AdFormat.INTERSTITIAL))
                if (metrics.isLoaded(AdFormat.INTERSTITIAL)) AhStatus.Integrated
                else
                    metrics.interstitialSdks?.values?.firstOrNull()
                        ?.let { limit -> AhStatus.Other("$limit ${if (limit < 2) "second" else "seconds"}") }
            else AhStatus.Disabled
            )?.state

        // The rewarded time limit follows the same rules, using the rewarded format and
        // rewardedSdks.
        val timeLimitTlrStatus = (
            if (metrics.isFormatEnabled(AdFormat.REWARDED))
                if (metrics.isLoaded(AdFormat.REWARDED)) AhStatus.Integrated
                else
                    metrics.rewardedSdks?.values?.firstOrNull()
                        ?.let { limit -> AhStatus.Other("$limit ${if (limit < 2) "second" else "seconds"}") }
            else AhStatus.Disabled
            )?.state


        // The debug flag goes through the same fromFlag mapping as the mute row.
        val debugEnabled = MibeFenInternal.isDebugMode.fromFlag().state
        return DashboardSection(
            header = StringResource(R.string.ah_sdk_initialization_status),
            items = mutableListOf<DashboardItem>().apply {
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_initialization_state),
                        value = DynamicString(currentSettings)
                    )
                )
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_mute_auto_play_sound),
                        value = muteAutoPlay
                    )
                )
                // The row appears only for a non-null, non-empty state.
                if (timeLimitTliStatus?.isNotEmpty() == true) {
                    add(
                        DashboardItem.LabelValueItem(
                            label = StringResource(R.string.ah_interstitial_time_limit),
                            value = timeLimitTliStatus
                        )
                    )
                }
                if (timeLimitTlrStatus?.isNotEmpty() == true) {
                    add(
                        DashboardItem.LabelValueItem(
                            label = StringResource(R.string.ah_rewarded_time_limit),
                            value = timeLimitTlrStatus
                        )
                    )
                }
                // The debug row is always added last, after any time limit rows.
                add(
                    DashboardItem.LabelValueItem(
                        label = StringResource(R.string.ah_debug_enabled),
                        value = debugEnabled
                    )
                )
            },
            tab = ReportSection.GENERAL_INFO
        )
    }

    private fun buildDeviceInfo(): DeviceInfo3 {
        // The model text is the manufacturer and model joined by a space, and the OS release
        // string is the system version.
        val manufacturer = "${Build.MANUFACTURER} ${Build.MODEL}"
        val version = Build.VERSION.RELEASE
        return DeviceInfo3(
            model = manufacturer,
            systemVersion = version
        )
    }

    private fun formatTimestamp(): String {
        val date = Date()
        // SimpleDateFormat keeps mutable state, so a new one is created per call instead of being
        // shared. The output is local time with a numeric zone offset, formatted for the default
        // locale.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        return formatter.format(date)
    }
}
