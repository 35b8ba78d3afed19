package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.InitializationFailureReason;

/** Told when the SDK has started, or why it did not. */
public interface OnMibeFenInitializationCompleteListener {
    void onSuccess();

    /**
     * Carries one reason: a missing key, an inactive SDK or a failed config.
     */
    void onFailure(@NonNull InitializationFailureReason reason);
}
