package com.vallania.sdk.base.network.bean;

/**
 * What a video ad's player did, as its components report it.
 */
public enum VideoEventType {
    /**
     * These are lower camel case like the reported names. Renaming a constant changes its name().
     */
    start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume, mute, unmute, close
}
