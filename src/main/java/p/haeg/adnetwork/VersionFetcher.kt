/*
 * Returns the network's adapter name, first running checkVersion with it as the version.
 */
package p.haeg.adnetwork

internal class VersionFetcher(val adNetwork: AdNetwork) : () -> String {
    override fun invoke(): String {
        with(adNetwork) {
            return getAdapterName().apply {
                checkVersion(this)
            }
        }
    }
}
