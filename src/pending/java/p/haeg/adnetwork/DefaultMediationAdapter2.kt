package p.haeg.adnetwork

/**
 * Adds nothing beyond MediationBase, using Any as its ad type.
 */
class DefaultMediationAdapter2(
    mediationParams: MediationParams,
) : MediationBase<Any>(mediationParams)
