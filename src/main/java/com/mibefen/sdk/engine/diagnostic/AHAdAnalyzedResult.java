package com.mibefen.sdk.engine.diagnostic;

/** How an ad was analyzed. */
public enum AHAdAnalyzedResult {
    ANALYZED_SUCCESSFULLY_ON_AD_LOAD,
    WILL_ANALYZE_ON_DISPLAY,
    /**
     * The ad is not analyzed, because its network or SDK version is not supported.
     */
    NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH
}
