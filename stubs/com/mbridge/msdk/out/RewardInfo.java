// Stand-in for Mintegral SDK's RewardInfo (only the members this tree calls).
package com.mbridge.msdk.out;

public class RewardInfo {
}
