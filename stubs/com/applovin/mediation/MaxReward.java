/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): the reward handed to the host. */
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
