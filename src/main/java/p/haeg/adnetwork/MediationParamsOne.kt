package p.haeg.adnetwork

/**
 * Adds nothing beyond MediationAdBase; element type is Any.
 */
class MediationParamsOne(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
