// Stand-in for Pangle SDK's PAGRewardItem (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
}
