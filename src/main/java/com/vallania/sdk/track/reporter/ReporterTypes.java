/*
 * The default reporter config: one shared instance, created when the class loads.
 */
package com.vallania.sdk.track.reporter;

public abstract class ReporterTypes {
    public static final ReporterConfig REPORTER_TYPE_DEFAULT = new ReporterConfig();
}
