package p.haeg.adnetwork

/**
 * Returns null when the session is null, or when params or the lifecycle is missing.
 */
fun AdSessionBase?.resolveAdData(): AdLoadState? =
    this?.params?.adLifecycle
