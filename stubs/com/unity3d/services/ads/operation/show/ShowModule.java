// Stand-in for Unity Ads SDK's ShowModule (only the members this tree calls).
package com.unity3d.services.ads.operation.show;

import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class ShowModule {
    private static ShowModule instance;

    private final Map<String, UnityAds.UnityAdsShowCompletionState> completions = new HashMap<>();

    public static synchronized ShowModule getInstance() {
        if (instance == null) {
            instance = new ShowModule();
        }
        return instance;
    }

    public void onUnityAdsShowComplete(String id, UnityAds.UnityAdsShowCompletionState state) {
        completions.put(id, state);
    }
}
