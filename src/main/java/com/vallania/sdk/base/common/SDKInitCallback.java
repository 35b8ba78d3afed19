package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * Told on the main thread when SDK init ends.
 */
public interface SDKInitCallback {
    void onSuccess();

    /**
     * Receives the error describing why init did not succeed.
     */
    void onError(ComponentError error);
}
