/*
 * Stand-in for the Unity player, which is a whole engine and is not rebuilt: a message for a game
 * object is only logged under the tag "UnityPlayer" as "<object>.<method>(<message>)".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
