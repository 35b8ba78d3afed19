package com.mibefen.sdk.engine.features.abnormalads

import androidx.annotation.Keep

/**
 * One row of abnormal_table (an ad whose display ended abnormally), with its aggregate's count and
 * last display time; -1 times mean not recorded.
 */
@Keep
data class AbNormalAd(
    var pimp_id: String = "",
    var imp_id: String = "",
    var creative_id: String = "",
    var unit_id: String = "",
    var ad_type: Int = 0,
    var ad_format: Int = 0,
    var ad_format_class: Int = 0,
    var ab: Int = 0,
    var ad_network_ver: String = "",
    var clicked: Boolean = false,
    var closed: Boolean = false,
    var killed: Boolean = false,
    var blocked: Boolean = false,
    var blocked_triggers: String = "",
    var clicks: Int = 0,
    var duration: Long = 0,
    var display_time: Long = -1,
    var end_time: Long = -1,
    var return_time: Long = -1,
    var blocked_time: Long = -1,
    var st: Long = -1,
    var nads: Int = 0,
    var cts: String = "",
    var number_of_seen: Int = 0,
    var last_seen: Long = -1
)
