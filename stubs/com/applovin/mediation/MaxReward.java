// Stand-in for AppLovin MAX SDK's MaxReward (only the members this tree calls).
package com.applovin.mediation;

public interface MaxReward {
}
