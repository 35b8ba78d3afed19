/*
 * Defines the tracking event kinds; the METRICS builder stamps an event's JSON with its id,
 * priority, time, app key, SDK version, device id, package, OS and session id.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.metadata.SdkMetaData;

/**
 * Kinds of tracking events, each with the builder that adds the fields its reports carry.
 */
public enum TrackEventType {
    METRICS;

    public interface Builder {
        TrackEvent build(TrackEvent event);
    }

    public Builder getBuilder() {
        return event -> {
            try {
                SdkMetaData meta = MetaDataHolder.instance;
                // With no tracker yet, the session id is an empty string rather than a failure.
                TrackSession session = TrackManager.tracker;
                event.eventData.put("event_id", event.eventId)
                        .put("priority", event.eventPriority)
                        .put("time", event.eventStorageTime)
                        .put("app_key", meta.appKey)
                        .put("sdk_version", VallaNiaAds.getSDKVersion())
                        .put("device_id", meta.getDeviceId())
                        .put("package", meta.appMetaData.packageName)
                        .put("os", "Android")
                        .put("sdk_session_id", session == null ? "" : session.sessionId);
            } catch (Exception ignored) {
            }
            // Returns the same event even when a put failed midway, so it may carry only the
            // fields added before the error.
            return event;
        };
    }
}
