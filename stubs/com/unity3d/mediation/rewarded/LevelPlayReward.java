// Stand-in for Unity LevelPlay SDK's LevelPlayReward (only the members this tree calls).
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
}
