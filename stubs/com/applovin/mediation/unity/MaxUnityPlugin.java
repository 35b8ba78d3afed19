// Stand-in for AppLovin MAX Unity plugin SDK's MaxUnityPlugin (only the members this tree calls): the plugin version.
package com.applovin.mediation.unity;

public class MaxUnityPlugin {
    public static final String VERSION = "6.0.0";
}
