/*
 * Mediation adapter adding nothing to MediationAdBase, typed to Any.
 */
package p.haeg.adnetwork

internal class GenericMediationAdapter(
    mediationParams: MediationParams
) : MediationAdBase<Any>(mediationParams)
