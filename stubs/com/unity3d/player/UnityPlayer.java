/*
 * Stand-in for the Unity player, which is a whole engine and is not rebuilt: a message for a game
 * object is only logged under the tag "UnityPlayer" as "<object>.<method>(<message>)"; currentActivity is the
 * game's activity, which the player sets.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
