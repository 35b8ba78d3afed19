package p.haeg.adnetwork

/**
 * Forced enabling only overrides the configuration flag; isAllowed must still be true in both
 * cases.
 */
internal fun isAdSdkEnabled(): Boolean {
    val cfg = MibeFenHolder.getSdkConfiguration()
    return (cfg?.isEnabled() == true || SdkConfigHolder.instance.getBlockListConfig().isForceEnabled()) &&
        SdkConfigHolder.instance.getBlockListConfig().isAllowed()
}
