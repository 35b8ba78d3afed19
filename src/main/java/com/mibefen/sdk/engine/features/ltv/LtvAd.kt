/*
 * A mutable record of one ad impression: its IDs, mediation and network codes and versions, load,
 * display and close timestamps, clicks, revenue and blocked trigger codes, with -1 marking unset
 * numbers.
 */
package com.mibefen.sdk.engine.features.ltv

import androidx.annotation.Keep

@Keep
data class LtvAd(

    var pimp_id : String = "",
    var imp_id : String = "",
    var padf : Int? = 0,
    var creative_id : String = "",
    var mediation : Int = -1,
    var mediation_ver : String = "",
    var ad_network : Int = -1,
    var ad_network_ver : String = "",
    var ad_loaded_ts : Long = -1,
    var ad_display_ts : Long = -1,
    var ad_close_ts : Long = -1,
    var ad_clicks : Int = 0,
    var revenue : Double = 0.0,
    var precision : String = "",
    var currency: String = "USD",
    var blocked_triggers : MutableSet<Int> = HashSet()

)
