// Stand-in for Unity LevelPlay SDK's LevelPlayAdError (only the members this tree calls).
package com.unity3d.mediation;

public class LevelPlayAdError {
}
