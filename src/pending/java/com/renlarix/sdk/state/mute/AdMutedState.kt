/*
 * Immutable mute snapshot that defaults to unmuted, attributed to the app user.
 */
package com.renlarix.sdk.state.mute

internal data class AdMutedState(
    val muted: Boolean = false,
    val source: AdMutedStateSource = AdMutedStateSource.APP_USER
)
