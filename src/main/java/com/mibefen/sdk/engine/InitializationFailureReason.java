package com.mibefen.sdk.engine;

/** Why the SDK did not start. */
public enum InitializationFailureReason {
    /**
     * Passed to OnMibeFenInitializationCompleteListener.onFailure when the SDK does not start.
     */
    MISSING_API_KEY,
    SDK_INACTIVE,
    CONFIG_FAILED
}
