/*
 * Takes the ad from the flow context, preferring "show_ad" over "adResponse", and picks the
 * tracker list that matches the action. All of that list's URLs go to TrackHandler as one
 * "trackUrl" list. With no ad, an unknown action or no trackers, the callback is answered at once
 * with a failed response and an empty URL.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.TrackHandler;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.model.api.ApiTrackingResponse;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Sends the shown ad's trackers: "trackAdLoad", "trackAdImpression" or "trackClick". Each tracker
 * answers the callback with its outcome.
 */
public final class TrackingApiProvider {
    private TrackingApiProvider() {}

    public static void callApi(String action, FlowContext context, ApiResultCallback callback) {
        AdResponse ad = context == null ? null : (AdResponse) context.get("show_ad");
        if (ad == null && context != null) {
            ad = (AdResponse) context.get("adResponse");
        }
        String[] urls = ad == null ? null
                : "trackAdImpression".equals(action) ? ad.impTrackers
                : "trackClick".equals(action) ? ad.clickTrackers
                : "trackAdLoad".equals(action) ? ad.loadTrackers : null;
        // An empty tracker array is treated like a missing one, and nothing is sent.
        if (urls == null || urls.length == 0) {
            if (callback != null) callback.onResult(new ApiTrackingResponse(false, ""));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("trackUrl", Arrays.asList(urls));
        TrackHandler.handleTrack(params, result -> {
            // Each result from TrackHandler is cast to ApiResult. The response keeps that result's
            // success flag and URL.
            ApiResult r = (ApiResult) result;
            if (callback != null) callback.onResult(new ApiTrackingResponse(r.isSuccess(), r.url));
        });
    }
}
