/*
 * Specializes MediationAdBase for ad objects of any type, adding no behavior of its own.
 */
package p.haeg.adnetwork

class ObjectMediationAdapter(
    mediationParams: MediationParams
) : MediationAdBase<Any>(mediationParams) {

}
