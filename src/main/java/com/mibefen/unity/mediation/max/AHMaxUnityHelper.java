/*
 * Lazily creates one shared helper that checks by reflection whether the AppLovin MAX Unity plugin
 * and SDK classes are present. If they are, it reads the plugin's VERSION string and builds an
 * AdManager for that version through AdManagerFactory. The results are kept in static fields, so
 * getAdManager and isIsMaxMediationIntegrated report what the first construction found.
 */
package com.mibefen.unity.mediation.max;

import androidx.annotation.NonNull;

import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.applovin.mediation.unity.MaxUnityPlugin;

public class AHMaxUnityHelper {

    //The constructor is private so that the class cannot be instantiated
    private AHMaxUnityHelper() {
        // All three classes must be present. If any is missing, construction stops here and
        // adManager stays null, so getAdManager then returns null.
        isMaxMediationIntegrated = initMaxMediationIntegrated();
        if (!isMaxMediationIntegrated) {
            return;
        }
        // Order matters here: the version must be read first because initInternalResources passes
        // maxUnityVersion to the factory.
        getMaxUnityPluginVersion();
        initInternalResources();
    }

    //Singleton instance
    private static AHMaxUnityHelper INSTANCE = null;
    private static final @NonNull
    Object lock = new Object();

    //Method to return only one instance of the class
    public static AHMaxUnityHelper getInstance() {
        // The outer check avoids locking once the instance exists. The inner check under the lock
        // keeps two racing threads from each constructing an instance.
        if (INSTANCE == null) {
            synchronized (lock) {

                if (INSTANCE == null) {
                    INSTANCE = new AHMaxUnityHelper();
                }
            }
        }
        return INSTANCE;
    }

    //MAX unity plugin version
    private static String maxUnityVersion = "0.0.0";
    private void getMaxUnityPluginVersion() {
        // "0.0.0" is both the starting value and the fallback passed in for when VERSION cannot be
        // read as a string.
        maxUnityVersion = ReflectionUtils.getStaticStringOrNull(MaxUnityPlugin.class, "VERSION", "0.0.0");
    }

    //region Resource Objects
    private static AdManager adManager;
    private void initInternalResources() {
        adManager = AdManagerFactory.createAdManager(maxUnityVersion);
        if (AHUnityMediators.isPublisherRunOnDebug) {
            Logger.INSTANCE.d("MibeFen init internal resources");
        }
    }
    //endregion

    //region Hidden MAX Integration
    private static boolean isMaxMediationIntegrated;
    private boolean initMaxMediationIntegrated() {
        return ReflectionUtils.hasClass("com.applovin.mediation.unity.MaxUnityPlugin") && ReflectionUtils.hasClass("com.applovin.mediation.unity.MaxUnityAdManager") && ReflectionUtils.hasClass("com.applovin.sdk.AppLovinSdk");
    }
    //endregion

    //region public resource
    @NonNull
    public AdManager getAdManager() {
        return adManager;
    }

    public boolean isIsMaxMediationIntegrated() {
        return isMaxMediationIntegrated;
    }
    //endregion
}
