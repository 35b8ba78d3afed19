package com.mibefen.unity.mediation;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.listeners.AHAnalyze;

/**
 * What the Unity plugins share. The Unity C# side sets these static fields through JNI: the Unity
 * version it runs on, whether the publisher runs in debug, and the analyze listener the plugins
 * hand to MibeFen with each ad.
 */
public final class AHUnityMediators {
    public static boolean isPublisherRunOnDebug;
    /**
     * Null until the C# side sets it; the plugins must check before passing it to MibeFen.
     */
    @Nullable
    public static AHAnalyze ahAnalyze;
    @Nullable
    public static String unityVersion;

    /**
     * Only static state; never instantiated.
     */
    private AHUnityMediators() {
    }

    @Nullable
    public static String getUnityVersion() {
        return unityVersion;
    }
}
