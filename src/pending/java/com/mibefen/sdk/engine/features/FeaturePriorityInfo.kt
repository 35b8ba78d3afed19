package com.mibefen.sdk.engine.features

import e3.c_2

/**
 * Defaults give code, pui and A/B testing the distinct values 0, 1 and 2 whenever a field is
 * absent at construction.
 */
data class FeaturePriorityInfo(
    @c_2("c")
    val byCode: Int = 0,
    @c_2("pui")
    val byPui: Int = 1,
    @c_2("abt")
    val byABTesting: Int = 2,
)
