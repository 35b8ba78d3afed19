// Stand-in for Prebid Mobile SDK's Reward (only the members this tree calls).
package org.prebid.mobile.rendering.interstitial.rewarded;

public class Reward {
}
