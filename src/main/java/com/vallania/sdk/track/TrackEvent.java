/*
 * Serializable record of one tracking event: its id, type, name, session, status, priority, isHb
 * flag, storage time and JSON payload, all public and mutable. TrackEventHandler reads
 * trackEventType to choose the builder that turns a queued event into the one that is reported.
 */
package com.vallania.sdk.track;

import java.io.Serializable;

import org.json.JSONObject;

public final class TrackEvent implements Serializable {
    public String eventId;
    public TrackEventType trackEventType;
    public String eventName;
    public String sessionId;

    public int eventStatus;

    public int eventPriority;
    public int isHb = 0; // 1-hb 0-normal

    public long eventStorageTime;
    public JSONObject eventData;

    @Override
    public final String toString() {
        // The polling entry is printed as a fixed 0; no field backs it.
        return "TrackEvent{" +
                "eventId='" + eventId + '\'' +
                ", trackEventType=" + trackEventType +
                ", eventName='" + eventName + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", eventStatus=" + eventStatus +
                ", eventPriority=" + eventPriority +
                ", isHb=" + isHb +
                ", polling=0" +
                ", eventStorageTime=" + eventStorageTime +
                ", eventData=" + eventData +
                '}';
    }

}
