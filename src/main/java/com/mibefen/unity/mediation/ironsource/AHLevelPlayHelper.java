/*
 * Lazily creates one shared helper. If the LevelPlay Unity bridge class is on the classpath, the
 * helper fetches the bridge singleton by reflection and holds it through a weak reference.
 * getLevelPlayBridge returns null when the class was absent, when the lookup did not yield an
 * AndroidBridge, or when the bridge has since been collected.
 */
package com.mibefen.unity.mediation.ironsource;

import androidx.annotation.Nullable;

import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.ironsource.unity.androidbridge.AndroidBridge;

import java.lang.ref.WeakReference;

public class AHLevelPlayHelper {
    //The constructor is private so that the class cannot be instantiated
    private AHLevelPlayHelper() {
        if (!isLevelPlayIntegrated()) {
            return;
        }
        initInternalResources();
    }

    //Singleton instance
    private static AHLevelPlayHelper INSTANCE = null;
    private static final Object lock = new Object();

    //Method to return only one instance of the class
    public static AHLevelPlayHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check under the lock
        // stops two threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized(lock) {

                if (INSTANCE == null) {
                    INSTANCE = new AHLevelPlayHelper();
                }
            }
        }
        return INSTANCE;
    }

    //Resources
    //LevelPlay AndroidBridge
    private WeakReference<AndroidBridge> androidBridge = null;

    private void initInternalResources() {
        Object objectBridge = ReflectionUtils.getSingletonObject("com.ironsource.unity.androidbridge", "AndroidBridge", "getInstance");
        // instanceof is false for null, so a failed reflective lookup leaves androidBridge null.
        if (objectBridge instanceof AndroidBridge) {
            // Held weakly so this helper does not keep the bridge alive, which is why
            // getLevelPlayBridge may return null later.
            androidBridge = new WeakReference<>((AndroidBridge)objectBridge);
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.d("MibeFen init internal resources");
            }
        }
    }

    private boolean isLevelPlayIntegrated() {
        return ReflectionUtils.hasClass("com.ironsource.unity.androidbridge.AndroidBridge");
    }

    @Nullable
    public AndroidBridge getLevelPlayBridge() {
        return androidBridge != null ? androidBridge.get(): null;
    }
}
