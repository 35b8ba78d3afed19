/*
 * Sends one tracking event as an HTTP request on the tracking queue, copying every field of its
 * JSON into the request body. A successful reply deletes the event's row from the track store by
 * id. A failed one is only logged, so the row stays in the store.
 */
package com.vallania.sdk.track.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.MaticooRequest;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackStoreHolder;

import java.util.Iterator;

/**
 * Posts tracking events to the event server; an event that got there leaves the track store.
 */
public final class TrackApi {

    public String getEventUrl() {
        String url = SettingsHolder.instance.settings.eventUrl;
        // An empty or missing URL in the settings falls back to the built-in event URL.
        return TextUtils.isEmpty(url) ? CommonConstants.getEventUrl() : url;
    }

    public void report(final TrackEvent event) {
        Context context = AppContextHolder.getInstance().getContext();
        RequestParams params = new RequestParams(getEventUrl());
        // Each key is copied under its own name, with its JSON value unchanged.
        Iterator<String> keys = event.eventData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.addBody(key, event.eventData.opt(key));
        }
        MaticooRequest.Listener<TrackResponse> listener = new MaticooRequest.Listener<TrackResponse>() {
            @Override
            public void onSuccessResponse(TrackResponse response) {
                // With no DAO set in the store, there is nothing to delete.
                if (TrackStoreHolder.instance.trackDao != null) {
                    TrackStoreHolder.instance.trackDao.delete(event.eventId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "report event failed " + event.eventName, error);
            }
        };
        Networking.getTrackingRequestQueue(context).add(new MaticooRequest<TrackResponse>(context, params, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                // Any reply that reaches parsing becomes a success wrapping its status and body;
                // the null cache entry keeps Volley from caching it.
                return Response.success(new TrackResponse(response), null);
            }
        });
    }
}
