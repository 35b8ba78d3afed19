/*
 * Pairs a flag name with separate publisherFlag and featureFlag Boolean values.
 */
package com.mibefen.sdk.configuration.model.pimp

data class FeatureFlag(val name: String, val publisherFlag: Boolean, val featureFlag: Boolean)
