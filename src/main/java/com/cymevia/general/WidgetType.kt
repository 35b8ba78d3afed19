/*
 * Ad widget formats, each paired with its lowercase string value.
 */
package com.cymevia.general

enum class WidgetType(val stringValue: String) {
    WIDGET_TYPE_BANNER("banner"),
    WIDGET_TYPE_INTERSTITIAL("interstitial"),
    WIDGET_TYPE_REWARDED("rewarded")
}
