/*
 * Mediation ad type that adds nothing to MediationAdBase, typed to Any.
 */
package p.haeg.adnetwork

class DefaultMediationAdapter3(
    params: MediationParams
) : MediationAdBase<Any>(params) {

}
