package com.mibefen.sdk.adapter

import android.view.ViewGroup
import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.AdLifecycleHandler
import p.haeg.adnetwork.AdRegistry

/** Holds the ads a mediation hands in when the SDK is used as its direct mediation. */
class AdQualityAdapterManager {
    private var mediationIntegrated = false
    val directMediationAdReferences = AdRegistry<AdLifecycleHandler>()

    fun isMediationIntegrated(): Boolean = mediationIntegrated

    fun setMediationIntegrated(integrated: Boolean) {
        mediationIntegrated = integrated
    }

    fun removeAllViews() = directMediationAdReferences.destroyAll()

    fun removeAd(adFormat: AdFormat, ad: Any) = directMediationAdReferences.removeAd(adFormat, ad)

    fun removeBannerViews(views: List<ViewGroup>) = directMediationAdReferences.removeBannerViews(views)
}
