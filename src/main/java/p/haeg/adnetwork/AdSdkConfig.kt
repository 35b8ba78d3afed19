/*
 * The ad SDK runs only when enabled or force-enabled, and also allowed by the block-list config.
 */
package p.haeg.adnetwork

internal fun isAdSdkEnabled(): Boolean {
    val cfg = MibeFenInternal.sdkConfiguration
    return (cfg?.isEnabled() == true || AHConfig.blockListConfig.isForceEnabled()) &&
        AHConfig.blockListConfig.isAllowed()
}
