/*
 * Banner events that a KPBannerPresenter sends to its owner, from readiness through show,
 * impression and close.
 */
package com.cymevia.sdk.ads.internal.banner

import com.cymevia.sdk.KPError

interface KPBannerListener {
    fun onBannerReady()
    fun onBannerShowSuccess()
    fun onBannerLoadFailed(error: KPError)
    fun onBannerShowFailed(error: KPError)
    fun onBannerImpression()
    fun onBannerClose()
}
