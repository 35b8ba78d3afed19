/*
 * Records and uploads failure reports as UAN data. reportFailure and reportVersionMismatch gather
 * adapter versions, support range and init state into a UANData record and store it through
 * addUan. sendUanEvents later reads all stored records, sends them in one request, and deletes
 * them only when that request succeeds. Storage and network work run as coroutines launched in the
 * lazy scope, so the public methods return without waiting.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANDataHandler
import com.mibefen.sdk.engine.features.uan.UANFailureReason

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UanManager {
    @JvmStatic
    fun addUan(uan: UANData): Job {
        // The returned Job lets callers wait for or cancel the store.
        return CoroutineScopes.lazyScope.launch {
            UANDataHandler.createOrUpdateUAN(uan)
        }
    }

    @JvmStatic
    fun reportFailure(
        failureReason: UANFailureReason,
        description: String = "",
        adFormat: Int = -1,
        mediation: Int = -1,
        adNetwork: Int = -1,
        ahSDKSupportRange: String = ""
    ) {
        // A value of -1 means not given. For example, adNetwork = -1 leaves adSdkEnum null, so no
        // registry lookup is made and adNetworkVersion is an empty string.
        val adSdkEnum = if (adNetwork != -1) AdSdk.valueFrom(adNetwork) else null
        val mediationEnum = if (mediation != -1) AdSdk.valueFrom(mediation) else null
        val adNetworkObj = adSdkEnum?.let { AdapterRegistry.getAdapterList()[it] }
        val mediationNetwork = mediationEnum?.let { AdapterRegistry.getAdapterList()[it] }
        val adNetworkVersion = adNetworkObj?.getAdapterVersion() ?: ""
        val mediationVersion = mediationNetwork?.getAdapterVersion() ?: ""
        // A caller-supplied range wins. Only an empty one falls back to the ad network adapter's
        // range, and then to an empty string.
        val ahSDKSupportRng = ahSDKSupportRange.ifEmpty { adNetworkObj?.getSdkVersionRange() ?: "" }
        // These three flags are read at call time, before the storing coroutine runs.
        val isBlackListAbsent = MibeFenInternal.isBlacklistAbsent
        val isInitStarted = MibeFenInternal.initStartedFlag.get()
        val isInitFlowPassed = MibeFenInternal.sdkConfiguration != null
        addUan(
            UANData(
                failureReason = failureReason,
                description = description,
                mediationVersion = mediationVersion,
                adNetwork = adNetwork,
                adNetworkVersion = adNetworkVersion,
                ahSDKSupportRange = ahSDKSupportRng,
                isFreshInstall = isBlackListAbsent,
                isInitDone = isInitStarted,
                isConfigLoaded = isInitFlowPassed,
                mediation = mediation,
                adFormat = adFormat,
                presentationAdFormat = adFormat,
            )
        )
    }

    @JvmStatic
    fun reportVersionMismatch(adNetwork: AdSdk, adFormat: AdFormat) {
        val network = AdapterRegistry.getAdapterList()[adNetwork]
        val ahSDKSupportRng = network?.getSdkVersionRange() ?: ""
        val wrapperVersion = network?.getAdapterVersion() ?: ""
        // An unregistered network gives empty strings for both the version and the range in this
        // text.
        val failureDescription = UANFailureReason.VERSION_MISMATCH.getDescription(
            adNetwork.displayName, wrapperVersion, ahSDKSupportRng
        )
        // Mediation stays at its -1 default, so the report carries no mediation version.
        reportFailure(
            failureReason = UANFailureReason.VERSION_MISMATCH,
            adFormat = adFormat.id,
            adNetwork = adNetwork.id,
            ahSDKSupportRange = ahSDKSupportRng,
            description = failureDescription
        )
    }

    @JvmStatic
    fun sendUanEvents(): Job {
        return CoroutineScopes.lazyScope.launch {
            val events = UANDataHandler.fetchAllUANEvents()
            if(events.isEmpty()) {
                // Nothing stored: remember the current session id
                SharedPrefs.getInstance().putStringAsync("prev_pimp", GlobalParams.sessionUuid.toString())
                return@launch
            }
            // All fetched events go in one request, and exactly that list is removed on success,
            // so events stored after the fetch stay stored.
            val request = UanEventsRequest<Any>(events)
            EndPointBinder.attachCallback(request) { status, _, _ ->
                // Sent events are removed only after a successful request
                if (status == ConfigStatus.SUCCESS) {
                    // The callback is not a suspend context, so removal is launched in the
                    // lazy coroutine scope.
                    CoroutineScopes.lazyScope.launch {
                        UANDataHandler.removeUANEvents(events)
                    }
                }
            }
        }
    }
}
