/*
 * Mediation adapter with no behaviour of its own over MediationAdBase.
 */
package p.haeg.adnetwork

class DefaultMediationAdapter(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
