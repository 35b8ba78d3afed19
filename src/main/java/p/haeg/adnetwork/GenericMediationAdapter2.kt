/*
 * Mediation ad type that adds nothing to MediationAdBase, typed to Any.
 */
package p.haeg.adnetwork

class GenericMediationAdapter2(
    params: MediationParams
) : MediationAdBase<Any>(params) {
}
