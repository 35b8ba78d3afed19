package com.vallania.sdk.base.network;

import com.android.volley.Response;

/**
 * Hears the ads an AdLoader delivers, one at a time, or why it could not.
 */
public interface AdLoadCallback extends Response.ErrorListener {
    /**
     * Called for each ad delivered; failures arrive through onErrorResponse instead.
     */
    void onAdResponse(AdResponse adResponse);
}
