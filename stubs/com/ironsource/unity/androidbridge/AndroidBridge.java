// Stand-in for ironSource Unity plugin SDK's AndroidBridge (only the members this tree calls).
package com.ironsource.unity.androidbridge;

public class AndroidBridge {
    private static AndroidBridge instance;

    public static synchronized AndroidBridge getInstance() {
        if (instance == null) {
            instance = new AndroidBridge();
        }
        return instance;
    }
}
