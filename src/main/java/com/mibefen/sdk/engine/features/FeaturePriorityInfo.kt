/*
 * Holds three Gson-mapped integers, keyed "c", "pui" and "abt", defaulting to 0, 1 and 2.
 */
package com.mibefen.sdk.engine.features

import com.google.gson.annotations.SerializedName

data class FeaturePriorityInfo(
    @SerializedName("c")
    val byCode: Int = 0,
    @SerializedName("pui")
    val byPui: Int = 1,
    @SerializedName("abt")
    val byABTesting: Int = 2,
)
