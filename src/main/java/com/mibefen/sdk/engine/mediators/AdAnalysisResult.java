package com.mibefen.sdk.engine.mediators;

/** The result of analyzing an ad that a mediation handed in. */
public enum AdAnalysisResult {
    /**
     * Each constant is one outcome of handing an ad in; the order is also each constant's ordinal.
     */
    AD_ANALYZED_ON_LOAD,
    ANALYZE_WILL_PERFORM_ON_DISPLAY,
    BLOCKED_BEFORE_AD_DISPLAY,
    BLOCKED_AFTER_AD_DISPLAY,
    INCIDENT_REPORT,
    TIME_LIMIT_WILL_EXECUTE,
    CLICKS_THRESHOLD_WILL_EXECUTE,
    UNSUPPORTED_AD_NETWORK,
    VERSION_MISMATCH,
    MISSING_AD_NETWORK_UNIT_ID,
    INVALID_AD_OBJECT
}
