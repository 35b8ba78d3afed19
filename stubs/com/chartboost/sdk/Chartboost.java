// Stand-in for Chartboost SDK's Chartboost (only the members this tree calls).
package com.chartboost.sdk;

public class Chartboost {
    public static String getSDKVersion() {
        return "9.7.0";
    }
}
