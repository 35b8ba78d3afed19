/*
 * Bundles Schema, Sdk, Publisher and Bl values; only schema has a default, a fresh Schema().
 */
package com.mibefen.sdk.configuration.model.pimp

data class Meta(
    val schema: Schema = Schema(),
    val sdk: Sdk,
    val publisher: Publisher,
    val bl: Bl,
)
