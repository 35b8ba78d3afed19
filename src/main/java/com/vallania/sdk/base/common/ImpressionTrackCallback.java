/*
 * Turns the impression-tracking API result into a track_imp event on the ad's flow context,
 * carrying the success flag and the track URL.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.model.api.ApiTrackingResponse;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class ImpressionTrackCallback implements ApiResultCallback {

    public final FlowContext adContext;

    public ImpressionTrackCallback(FlowContext context) {
        this.adContext = context;
    }

    @Override
    public final void onResult(Object result) {
        boolean success;
        String trackUrl;
        // A null result, or one of another type, throws here; the event is then still sent with
        // success false and an empty URL.
        try {
            ApiTrackingResponse trackingResponse = (ApiTrackingResponse) result;
            success = trackingResponse.success;
            trackUrl = trackingResponse.trackUrl;
        } catch (Exception ignored) {
            success = false;
            trackUrl = "";
        }

        TrackManager.getInstance().track(new TrackEventData(adContext, "track_imp")
                .putData("tracking_status", success)
                .putData("track_url", trackUrl));
    }
}
