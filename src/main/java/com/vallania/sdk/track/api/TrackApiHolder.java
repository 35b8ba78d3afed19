/*
 * Holds the one TrackApi that senders share, made when this class loads.
 */
package com.vallania.sdk.track.api;

public abstract class TrackApiHolder {
    public static final TrackApi instance = new TrackApi();
}
