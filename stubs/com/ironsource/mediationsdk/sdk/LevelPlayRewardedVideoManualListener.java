// Stand-in for ironSource SDK's LevelPlayRewardedVideoManualListener (only the members this tree calls).
package com.ironsource.mediationsdk.sdk;

public interface LevelPlayRewardedVideoManualListener {
}
