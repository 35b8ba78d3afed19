// Stand-in for AppLovin MAX Unity plugin SDK's MaxUnityPlugin (only the members this tree calls).
package com.applovin.mediation.unity;

public class MaxUnityPlugin {
}
