/*
 * Holds one TrackManager for the whole process, created when this class first loads.
 */
package com.vallania.sdk.track;

public abstract class TrackManagerHolder {
    public static final TrackManager instance = new TrackManager();
}
