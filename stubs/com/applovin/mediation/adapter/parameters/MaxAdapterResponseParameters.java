/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter and the ad-quality MAX helper call only): the network's server parameters for one ad request. */
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    Bundle getServerParameters();

    /** The bid response of a bidding request; a waterfall request has none. */
    default String getBidResponse() { return null; }
}
