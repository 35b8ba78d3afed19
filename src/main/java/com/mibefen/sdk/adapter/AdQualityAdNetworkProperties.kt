package com.mibefen.sdk.adapter

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * [mediationAdUnitId] - mediation partner ad unit id
 * [adFormat] - see [AdFormat]
 * [adNetwork] - ad network id object [AdSdk]
 * [adNetworkUnitId] - winner bid's ad network unit ID
 * [content] - winner bid markup content
 * [creativeId] - winner bid's creative id
 * [webViewRef] - [WebView] to extract extra data for enhanced analysis (Optional)
 * [customTargetingMap] - custom data for enhanced analysis (Optional)
 */
data class AdQualityAdNetworkProperties(
    val mediationAdUnitId: String,
    val adFormat: AdFormat,
    val adNetwork: AdSdk,
    val adNetworkUnitId: String,
    val content: String,
    val creativeId: String,
    val webViewRef: WebView? = null,
    val customTargetingMap: Map<String, Any>? = HashMap(),
)
