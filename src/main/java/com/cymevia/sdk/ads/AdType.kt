package com.cymevia.sdk.ads

/**
 * The ad formats; the lowercased name is the widget_type sent to the server.
 */
enum class AdType {
    /**
     * The lowercased name also goes to the page in kpRequestBid, so renaming a constant changes
     * what the page gets.
     */
    Banner,
    Interstitial,
    Rewarded
}
