/*
 * Pairs a VAST reflection id with an MRAID one, which defaults to UNCACHEABLE when omitted.
 */
package p.haeg.adnetwork

data class BigoRefIdParams(
    val vastRefId: ReflectionId,
    val mraidRefId: ReflectionId = ReflectionId.UNCACHEABLE
)
