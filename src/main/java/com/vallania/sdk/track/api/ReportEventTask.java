package com.vallania.sdk.track.api;

import com.vallania.sdk.track.TrackEvent;

/**
 * Reports one built tracking event through the track API.
 */
public final class ReportEventTask implements Runnable {
    public final TrackApi trackApi;
    public final TrackEvent event;

    public ReportEventTask(TrackApi trackApi, TrackEvent event) {
        this.trackApi = trackApi;
        this.event = event;
    }

    @Override
    public void run() {
        // Builds the request on this task's thread; the request itself goes through the tracking
        // queue.
        trackApi.report(event);
    }
}
