// Stand-in for Mintegral AdMob custom adapter SDK's MBridgeCustomAdapterInterstitialVideoNative (only the members this tree calls).
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

public class MBridgeCustomAdapterInterstitialVideoNative {
}
