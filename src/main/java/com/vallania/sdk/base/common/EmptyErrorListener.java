/*
 * A Volley error listener whose callback does nothing, so any error passed to it is dropped.
 */
package com.vallania.sdk.base.common;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;

public final class EmptyErrorListener implements com.android.volley.Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
