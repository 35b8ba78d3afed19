// Stand-in for Mintegral SDK's MBBidInterstitialVideoHandler (only the members this tree calls).
package com.mbridge.msdk.interstitialvideo.out;

public class MBBidInterstitialVideoHandler {
}
