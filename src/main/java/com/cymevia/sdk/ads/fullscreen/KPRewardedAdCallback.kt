/*
 * KPAdCallback plus the reward; the loader wires reward events only for callbacks of this type.
 */
package com.cymevia.sdk.ads.fullscreen

import com.cymevia.sdk.ads.KPAdCallback

interface KPRewardedAdCallback<T> : KPAdCallback<T> {
    fun onRewardReceived(ad: T)
}
