/*
 * A concrete MediationAdBase over Any that adds no behaviour of its own.
 */
package p.haeg.adnetwork

internal class MediationAdWrapper(
    mediationParams: MediationParams
) : MediationAdBase<Any>(mediationParams)
