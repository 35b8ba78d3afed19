// Stand-in for Mintegral SDK's MBInterstitialHandler (only the members this tree calls).
package com.mbridge.msdk.out;

public class MBInterstitialHandler {
}
