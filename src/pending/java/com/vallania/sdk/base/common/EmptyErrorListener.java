package com.vallania.sdk.base.common;

import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.w_2;

/**
 * Error listener that ignores every failure, for requests whose outcome is not needed.
 */
public final class EmptyErrorListener implements w_2 {
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
