/*
 * Mediation adapter with no behaviour beyond what MediationAdBase provides.
 */
package p.haeg.adnetwork

class MediationAdapterBeta(mediationParams: MediationParams): MediationAdBase<Any?>(mediationParams)
