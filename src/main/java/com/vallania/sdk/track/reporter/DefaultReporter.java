package com.vallania.sdk.track.reporter;

/**
 * The reporter that sends events through the SDK's own track API.
 */
public final class DefaultReporter extends Reporter {
}
