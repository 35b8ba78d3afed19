/*
 * Contract for building an optional event listener from ad network parameters.
 */
package p.haeg.adnetwork

interface AdapterFactory {
        fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2?
}
