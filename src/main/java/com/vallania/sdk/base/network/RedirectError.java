package com.vallania.sdk.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A request answered with a redirect the SDK does not follow.
 */
public class RedirectError extends VolleyError {
    public RedirectError(NetworkResponse response) {
        // The redirect response is kept, so its status and headers stay readable.
        super(response);
    }
}
