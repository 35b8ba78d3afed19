package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.google.gson.GsonBuilder

abstract class AdNetwork {

    /**
     * Reading the adapter version for the first time also runs checkVersion through
     * VersionFetcher, so the ranges stay at their defaults until getAdapterVersion is called;
     * getAdapterStatus reads the version first, so a new adapter's status is never read unchecked.
     */
    private val adapterVersion = lazy {
        (JsonUtils2.runCatchingLogged(VersionFetcher(this))
            ?: "0.0.0")
    }
    private var sdkVersionRange: String = ""
    /**
     * Stays VERSION_MISMATCH unless a supported versions list exists and at least one entry passes
     * the sdk filter.
     */
    private var status: AdapterStatus = AdapterStatus.VERSION_MISMATCH
    private var adVersionRange: String = ""

    @Suppress("unused")
    fun getSdkVersionRange() = sdkVersionRange

    @Suppress("unused")
    fun getAdapterStatus() = getAdapterVersion().let { status }

    @Suppress("unused")
    fun getAdVersionRange() = adVersionRange

    @Suppress("unused")
    fun getAdapterVersion() = adapterVersion.value

    /**
     * Checks availability of the ad network.
     * @return true if the network is available, false otherwise.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun isAvailable(): Boolean {
        // The registry check runs first, so isSdkAvailable is never called for a disabled adapter.
        return AdapterRegistry.isAdapterEnabled(adSdk) && isSdkAvailable()
    }

    /**
     * Checks whether the ad network's SDK is available.
     * @return true if the ad network's SDK is available, false otherwise.
     */
    abstract fun isSdkAvailable(): Boolean

    /**
     * Retrieves the current version of the ad network's adapter.
     * @return The adapter version.
     */
    abstract fun getAdapterName(): String

    /**
     * Retrieves the ad SDK associated with the ad network.
     * @return The ad SDK enum value.
     */
    abstract val adSdk: AdSdk

    /**
     * Does nothing when the registry has no supported versions for this SDK; an empty list would
     * make first() throw.
     */
    fun checkVersion(currentAdapterVersion: String) {
        AdapterRegistry.getSupportedVersions(adSdk)?.let { jsonArray ->
            val gson = GsonBuilder().create()
            val versionsList = gson.fromJson(jsonArray.toString(), ArrayList<Map<String, String>>().javaClass)
            val defaultSdkVersion = "0"

            val sdkVersionComparator = AdVersionComparator(defaultSdkVersion)

            // Entries are sorted by "ad_ver", not "sdk_ver", so sdkVersionRange shows the sdk
            // values of the lowest and highest ad versions.
            val sortedVersions = versionsList.sortedWith(sdkVersionComparator)

            sdkVersionRange = "${sortedVersions.first()["sdk_ver"]} - ${sortedVersions.last()["sdk_ver"]}"

            val minSdk = "2.31.1"
            val adapterVersion = currentAdapterVersion

            // Keeps entries whose "sdk_ver" is at most minSdk; a missing value counts as "0" and
            // is kept.
            val filteredVersions = sortedVersions.filter {
                AppUtils.compareVersions(minSdk, it["sdk_ver"] ?: defaultSdkVersion) >= 0
            }

            if (filteredVersions.isNotEmpty()) {
                val min = filteredVersions.first()["ad_ver"]
                val max = filteredVersions.last()["ad_ver"]
                adVersionRange = "$min - $max"

                val minComparison = AppUtils.compareVersions(adapterVersion, min ?: defaultSdkVersion)
                val maxComparison = AppUtils.compareVersions(adapterVersion, max ?: defaultSdkVersion)

                // Both ends are inclusive: with the range 1.0 - 2.0, adapter 2.0 is COMPLETE and
                // 2.0.1 is a mismatch.
                status = if (minComparison >= 0 && maxComparison <= 0) {
                    AdapterStatus.COMPLETE
                } else {
                    AdapterStatus.VERSION_MISMATCH
                }
            }
        }
    }

}
