/*
 * Specializes the mediation base for untyped ads and adds no members of its own.
 */
package p.haeg.adnetwork

internal class MediationBidParams(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
