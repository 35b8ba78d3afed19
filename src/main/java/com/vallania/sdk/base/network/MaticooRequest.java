/*
 * Base for the SDK's Volley requests. It takes the method, full URL and string body from a
 * TrackingUrlParams, logs the URL and body, and applies the HTTP retry policy from the current
 * settings. One Listener receives both outcomes: directly as Volley's error listener, and through
 * a wrapper that forwards successes to onSuccessResponse. Subclasses supply parseNetworkResponse.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.TrackingUrlParams;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.android.volley.VolleyError;

public abstract class MaticooRequest<T> extends com.android.volley.toolbox.JsonRequest {

    protected final Context mContext;
    protected final TrackingUrlParams mParameter;

    public MaticooRequest(Context context, final TrackingUrlParams trackingParameter,
                          final Listener<T> listener) {
        super(trackingParameter.getMethod(), trackingParameter.getFullUrl(), trackingParameter.getStringBody(),
            new com.android.volley.Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // With a null listener, successes are dropped.
                    if (listener != null) {
                        listener.onSuccessResponse(response);
                    }
                }
            }, listener);

        // Subclasses can replace this policy after super, as TrackRequest does.
        setRetryPolicy(new SettingRetryPolicy(
                SettingsHolder.instance.settings.getRequestConfig().retryConfig.httpRetry));
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "full url = " + trackingParameter.getFullUrl());
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "body = " + trackingParameter.getStringBody());

        this.mContext = context;
        this.mParameter = trackingParameter;
    }

    public interface Listener<T> extends com.android.volley.Response.ErrorListener {
        @Override
        void onErrorResponse(VolleyError error);

        void onSuccessResponse(T response);
    }

    /**
     * Only the exact message "placement not found or inactive" maps to code 3, and any other text
     * keeps its message with code 8. errorMsg must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public MaticooError parseNetworkError(String errorMsg) {
        switch (errorMsg) {
            case "placement not found or inactive":
                return new MaticooError(3);
            default:
                return new MaticooError(errorMsg, 8);
        }
    }
}
