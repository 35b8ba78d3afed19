/*
 * Adds nothing to MediationAdBase; every behaviour is inherited, with ads typed Any.
 */
package p.haeg.adnetwork

class BannerMediator(mediationParams: MediationParams) :
    MediationAdBase<Any>(mediationParams)
