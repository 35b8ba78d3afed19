/*
 * Like BannerMediator, an empty MediationAdBase subclass whose ads are typed Any.
 */
package p.haeg.adnetwork

class InterstitialMediator(mediationParams: MediationParams):
    MediationAdBase<Any>(mediationParams)
