/*
 * Wraps one reporter, given at construction and fixed for the wrapper's life.
 */
package com.vallania.sdk.track.reporter;

public final class ReporterWrapper {
    public final Reporter reporter;

    public ReporterWrapper(Reporter reporter) {
        this.reporter = reporter;
    }
}
