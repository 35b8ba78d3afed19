/*
 * Holds the single TrackStore; its context and DAO stay null until something sets them.
 */
package com.vallania.sdk.track;

public abstract class TrackStoreHolder {
    public static final TrackStore instance = new TrackStore();
}
