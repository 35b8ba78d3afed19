// Stand-in for Prebid Mobile SDK's InterstitialVideo (only the members this tree calls).
package org.prebid.mobile.rendering.views.interstitial;

public class InterstitialVideo {
}
