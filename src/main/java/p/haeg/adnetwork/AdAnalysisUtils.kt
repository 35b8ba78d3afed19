/*
 * Builds and converts the ad-analysis parameter record. The builder packs loose ad fields into
 * AdAnalysisParameters, and the extension copies part of that record into a new AdIncidentInfo.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters

/**
 * Only five fields are copied: the ad object, format, network SDK, mediation unit ID and network
 * creative ID. The network unit ID, content, mediation creative ID and extra data are left out.
 */
fun AdAnalysisParameters.toAdIncidentInfo(): AdIncidentInfo {
    return AdIncidentInfo().apply {
        setView(this@toAdIncidentInfo.adObject)
        setAdFormat(this@toAdIncidentInfo.adFormat)
        setAdNetwork(this@toAdIncidentInfo.adNetworkSdk)
        setUnitId(this@toAdIncidentInfo.mediationUnitId)
        setCreativeId(this@toAdIncidentInfo.adNetworkCid)
    }
}

fun createAdAnalysisParameters(
    adFormat: AdFormat,
    adObject: Any,
    adContent: String?,
    mediationUnitId: String?,
    adNetworkUnitId: String?,
    mediationCid: String?,
    adNetworkCid: String?,
    extraData: Map<String, Any>?,
    adNetworkSdk: AdSdk,
): AdAnalysisParameters {
    // Arguments are passed by position, so their order must match the constructor. A null
    // mediationUnitId becomes an empty string, and the other nullable values pass through
    // unchanged.
    return AdAnalysisParameters(
        adObject,
        adFormat,
        adNetworkSdk,
        mediationUnitId.orEmpty(),
        adNetworkUnitId,
        adContent,
        mediationCid,
        adNetworkCid,
        extraData
    )
}
