package com.mibefen.sdk.engine.features.samplead

import androidx.annotation.Keep

/** One row of sample_table: a creative that was sent as a sample, and when. */
@Keep
data class SampleAd(
    var creativeId: String? = null,
    var adNetwork: Int = -1,
    var adFormat: Int = -1,
    var presentationAdFormat: Int = -1,
    var adFormatClass: Int = -1,
    var sampleTimestamp: Long = 0
)
