// Stand-in for Unity Ads SDK's UnityAds (only the members this tree calls).
package com.unity3d.ads;

public class UnityAds {
    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
