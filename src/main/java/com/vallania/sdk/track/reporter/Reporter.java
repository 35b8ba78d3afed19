package com.vallania.sdk.track.reporter;

/**
 * Reports tracking events; a custom reporter, when one is set, stands beside the track API.
 */
public class Reporter {
    /**
     * Null when no custom reporter is set.
     */
    public Object customReporter;
}
