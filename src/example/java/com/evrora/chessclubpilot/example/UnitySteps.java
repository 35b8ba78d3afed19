package com.evrora.chessclubpilot.example;

import android.app.Activity;

import com.applovin.mediation.unity.MaxUnityAdManager;
import com.ironsource.unity.androidbridge.AndroidBridge;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayHelper;
import com.mibefen.unity.mediation.max.AHMaxUnityHelper;
import com.mibefen.unity.mediation.max.AdManager;
import com.unity3d.player.UnityPlayer;

/**
 * Ad-quality SDK's Unity plugins, with the example as Unity C#: the game starts the MAX Unity
 * plugin's ad manager and the LevelPlay bridge, and the plugins' helpers find them by reflection.
 */
final class UnitySteps {
    private UnitySteps() {}

    static void run(Activity activity) {
        UnityPlayer.currentActivity = activity;
        MaxUnityAdManager maxManager = new MaxUnityAdManager(activity);
        AndroidBridge bridge = AndroidBridge.getInstance();

        AdManager adManager = AHMaxUnityHelper.getInstance().getAdManager();
        Example.step("mibefen unity MAX manager", adManager.getClass().getSimpleName() + " found the game's manager="
                + (adManager.getMaxUnityAdManager() == maxManager) + " sdk=" + (adManager.getAppLovinSdk() != null));
        Example.step("mibefen unity LevelPlay bridge", "found=" + (AHLevelPlayHelper.getInstance().getLevelPlayBridge() == bridge));
    }
}
