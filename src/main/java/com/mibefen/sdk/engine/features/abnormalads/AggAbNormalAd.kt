package com.mibefen.sdk.engine.features.abnormalads

import androidx.annotation.Keep

/**
 * One row of abnormal_agg_table: how many abnormal ads one creative showed in one unit, type, format
 * and format class, and the display times of the last two.
 */
@Keep
data class AggAbNormalAd(
    var gUuid: String? = null,
    var cid: String? = null,
    var uid: String? = null,
    var adt: Int = 0,
    var adf: Int = 0,
    var adfc: Int = 0,
    var numberOfAds: Int = 0,
    var previousSeen: Long = -1,
    var lastSeen: Long = -1
)
