package p.haeg.adnetwork

/**
 * Adds nothing beyond MediationAdBase; element type is Any.
 */
class MediationParamsTwo(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
