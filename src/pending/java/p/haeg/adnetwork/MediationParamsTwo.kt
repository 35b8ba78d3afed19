package p.haeg.adnetwork

/**
 * Adds nothing beyond NativeMediationAd; element type is Any.
 */
class MediationParamsTwo(mediationParams: MediationParams) : NativeMediationAd<Any>(mediationParams)
