/*
 * Answers every adapter request with a new DefaultAdHandler for those params.
 */
package p.haeg.adnetwork

internal class AdHandlerFactoryImpl : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        return DefaultAdHandler(adNetworkParams)
    }
}
