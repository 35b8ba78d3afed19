/*
 * Adds nothing to MediationAdBase; all behaviour comes from that base class.
 */
package p.haeg.adnetwork

class NativeDataAdapter(mediationParams: MediationParams) : MediationAdBase<Any>(mediationParams)
