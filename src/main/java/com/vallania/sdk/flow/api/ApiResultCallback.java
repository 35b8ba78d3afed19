/*
 * Receives one provider result, which may be a value, null or an exception.
 */
package com.vallania.sdk.flow.api;

public interface ApiResultCallback {
    void onResult(Object result);
}
