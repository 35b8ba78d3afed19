/*
 * Telemetry action for video streaming that passes caller-supplied log and breadcrumb flags
 * through unchanged.
 */
package com.renlarix.sdk.telemetry

internal data class VideoStreamingEvent(
    override val message: String,
    override val logExtraMessage: String,
    override val enabledBreadcrumbSending: Boolean,
    override val includeInLogsPrinting: Boolean,
    override val includeImplicitParamsInLogs: Boolean
) : TelemetryActionType {
    /**
     * Fixed category shared by every instance.
     */
    override val category: String = "video_streaming"
}
