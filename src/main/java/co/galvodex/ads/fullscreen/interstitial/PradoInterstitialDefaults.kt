/*
 * Shared default instance id for interstitial loads and bid requests.
 */
package co.galvodex.ads.fullscreen.interstitial

internal const val defaultInstanceId = "PradoInterstitialDefaultInstanceId"
