/*
 * Plain mutable holder of a duration plus session start, end and threshold times, each defaulting
 * to -1.
 */
package com.mibefen.sdk.engine.features.ltv

data class LtvMetaData(
    var duration: Int = -1,
    var start_session: Long = -1,
    var end_session: Long = -1,
    var threshold_time: Long = -1
)
