/*
 * Receives the verdicts on ads a mediation hands to AdQualityAdapterManager, whose MediationEvents
 * listener wraps this callback and passes each engine event on to it unchanged, argument for
 * argument.
 */
package com.mibefen.sdk.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;

/** The mediation's callback, handed in with an ad to verify and told the verdict. */
public interface AdQualityListener {
    void onAdVerified(@Nullable Object adObject, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName,
                      long timestamp);

    /**
     * The reason is one of DirectMediationAdNotVerifyReason's four values, such as TIMEOUT or
     * AD_NETWORK_NOT_SUPPORTED.
     */
    void onAdNotVerified(@Nullable Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                         int adNetworkId, @NonNull String adNetworkName, long timestamp);

    void onAdIncident(@Nullable Object adObject, @NonNull AdFormat adFormat, @NonNull String unitId, int adNetworkId,
                      @NonNull String adNetworkName, @NonNull String creativeId, @NonNull AdBlockReason[] applicableIncidentTypes,
                      @NonNull AdBlockReason[] reportIncidentTypes, long timestamp);
}
