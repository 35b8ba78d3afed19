package p.haeg.adnetwork

/**
 * Adds nothing beyond MediationAdBase, using Any as its ad type.
 */
class DefaultMediationAdapter2(
    mediationParams: MediationParams,
) : MediationAdBase<Any>(mediationParams)
