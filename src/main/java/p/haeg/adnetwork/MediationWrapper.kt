package p.haeg.adnetwork

/**
 * Mediation wrapper with an untyped ad object.
 */
class MediationWrapper(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
