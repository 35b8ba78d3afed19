package com.mibefen.sdk.adapter;

/** Whether a mediation must wait for the SDK's verdict before showing an ad. */
public enum VerificationStatus {
    /**
     * Returned by verify when the ad's format has no engine; a registered network's ad always gets
     * WAIT_FOR_DIAGNOSING.
     */
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
