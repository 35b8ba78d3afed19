// Stand-in for Google Mobile Ads SDK's RewardItem (only the members this tree calls).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
