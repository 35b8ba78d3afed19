package p.haeg.adnetwork

/**
 * Returns null when the adapter is null, or when params or the lifecycle is missing.
 */
fun AdNetworkAdapter2?.resolveAdData(): AdLoadState? =
    this?.getParams()?.adLifecycle
