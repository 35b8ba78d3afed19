/*
 * Immutable wrapper that carries a single string as a section change payload.
 */
package com.usercentrics.sdk.services.gpp

data class GppSectionChangePayload(val data: String)
