/*
 * Groups three reflection ids for Prebid mediation, and each id defaults to UNCACHEABLE.
 */
package p.haeg.adnetwork

data class PrebidMediationRefIdParams(
    val webView: ReflectionId = ReflectionId.UNCACHEABLE,
    val androidDialog: ReflectionId = ReflectionId.UNCACHEABLE,
    val exoPlayer: ReflectionId = ReflectionId.UNCACHEABLE
)
