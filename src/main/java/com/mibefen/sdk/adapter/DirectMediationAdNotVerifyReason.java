package com.mibefen.sdk.adapter;

/** Why an ad handed in by a mediation was not verified on load. */
public enum DirectMediationAdNotVerifyReason {
    /**
     * Handed to AdQualityListener.onAdNotVerified with the ad and its network.
     */
    AD_VALIDATED_ON_DISPLAY,
    AD_NETWORK_NOT_SUPPORTED,
    ADAPTER_VERSION_MISMATCH,
    TIMEOUT
}
