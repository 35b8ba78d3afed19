/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): the network's server parameters for one ad request. */
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    Bundle getServerParameters();
}
