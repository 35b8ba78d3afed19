/*
 * Holds the default reporter for a reporter type; it starts as null.
 */
package com.vallania.sdk.track.reporter;

public final class ReporterConfig {
    public DefaultReporter reporter;
}
