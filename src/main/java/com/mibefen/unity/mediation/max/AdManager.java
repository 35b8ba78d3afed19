/*
 * Holds the MAX Unity ad manager and AppLovin SDK behind weak references, plus the field names
 * used to reach the manager's private maps by reflection. The constructor stores every name and
 * only then calls the subclass's initResources, which is expected to fill the references. Both
 * getters return null when no reference was set or when its object has been collected.
 */
package com.mibefen.unity.mediation.max;

import androidx.annotation.Nullable;

import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public abstract class AdManager {

    /***
     * Inner fields
     */
    protected WeakReference<MaxUnityAdManager> maxUnityAdManager = null;
    /**
     * Being weak references, these do not keep the MAX objects alive, so callers must handle null
     * from the getters.
     */
    protected WeakReference<AppLovinSdk> sdk = null;

    /**
     * The name of the MaxUnityAdManager instance.
     */
    public final String applovinAdManagerName;
    /**
     * The name of the AppLovinSdk field in the MaxUnityAdManager class.
     */
    public final String applovinSdkName;

    /**
     * The names of few relevant fields in the MaxUnityAdManager class.
     */
    public final String bannerViewsName;
    /**
     * The positions map holds snake_case placement strings and the offsets map holds pixel Points,
     * both keyed by ad unit id.
     */
    public final String bannerPositionName;
    public final String bannerOffsetName;
    public final String interstitialsName;
    public final String rewardedName;

    public AdManager(String applovinAdManagerName,
                     String applovinSdkName,
                     String bannerViewsName,
                     String bannerPositionName,
                     String bannerOffsetName,
                     String interstitialsName,
                     String rewardedName){

        this.applovinAdManagerName = applovinAdManagerName;
        this.applovinSdkName = applovinSdkName;
        this.bannerViewsName = bannerViewsName;
        this.bannerPositionName = bannerPositionName;
        this.bannerOffsetName = bannerOffsetName;
        this.interstitialsName = interstitialsName;
        this.rewardedName = rewardedName;

        // initResources runs from the superclass constructor, after the names are set but before
        // any subclass field initializers run; a subclass field initializer would overwrite any
        // value initResources had put in that field.
        initResources();
    }

    /**
     * Fetch MAX AdManager related resources
     */
    public abstract void initResources();


    @Nullable
    public AppLovinSdk getAppLovinSdk(){
        return sdk != null ? sdk.get() : null;
    }

    @Nullable
    public MaxUnityAdManager getMaxUnityAdManager(){
        return maxUnityAdManager != null ? maxUnityAdManager.get() : null;
    }
}
