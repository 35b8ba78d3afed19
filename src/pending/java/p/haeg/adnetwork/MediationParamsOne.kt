package p.haeg.adnetwork

/**
 * Adds nothing beyond NativeMediationAd; element type is Any.
 */
class MediationParamsOne(mediationParams: MediationParams) : NativeMediationAd<Any>(mediationParams)
