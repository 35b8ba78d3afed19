/*
 * Binds MediationAdBase to Any as its ad type and adds no behaviour of its own.
 */
package p.haeg.adnetwork

class MediationParamsHandler(mediationParams: MediationParams) :
    MediationAdBase<Any>(mediationParams)
