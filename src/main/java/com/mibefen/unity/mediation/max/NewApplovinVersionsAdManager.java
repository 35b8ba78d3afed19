package com.mibefen.unity.mediation.max;

import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.sdk.AppLovinSdk;
import com.mibefen.unity.mediation.utils.ReflectionUtils;

import java.lang.ref.WeakReference;

/**
 * The field names of the MAX Unity ad manager in the plugin versions that report a VERSION.
 */
public class NewApplovinVersionsAdManager extends AdManager {

    public NewApplovinVersionsAdManager() {
        // Field names of the newer plugin; OldApplovinVersionsAdManager passes its own names
        // through the protected constructor.
        this("instance", "sdk", "adViews", "adViewPositions", "adViewOffsets", "interstitials", "rewardedAds");
    }

    /** For the older plugin versions: the same lookup under their field names. */
    protected NewApplovinVersionsAdManager(String adManager, String sdk, String adViews, String adViewPositions,
                                           String adViewOffsets, String interstitials, String rewardedAds) {
        super(adManager, sdk, adViews, adViewPositions, adViewOffsets, interstitials, rewardedAds);
    }

    /** Finds the manager the MAX Unity plugin created (a static field) and the AppLovinSdk it holds. */
    @Override
    public void initResources() {
        // With no manager found, both references stay unset and nothing else is read.
        MaxUnityAdManager manager = ReflectionUtils.getStaticObjectOrNull(MaxUnityAdManager.class, applovinAdManagerName, MaxUnityAdManager.class);
        if (manager == null) {
            return;
        }
        // Weak references, so holding them does not keep the plugin's manager or SDK alive.
        maxUnityAdManager = new WeakReference<>(manager);
        AppLovinSdk appLovinSdk = ReflectionUtils.getObjectUsingParameterName(manager, applovinSdkName, AppLovinSdk.class);
        // When the SDK field can't be read, sdk keeps its earlier value.
        if (appLovinSdk != null) {
            sdk = new WeakReference<>(appLovinSdk);
        }
    }
}
