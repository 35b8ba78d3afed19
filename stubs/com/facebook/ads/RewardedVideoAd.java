// Stand-in for Meta Audience Network SDK's RewardedVideoAd (only the members this tree calls).
package com.facebook.ads;

public class RewardedVideoAd implements Ad {
}
