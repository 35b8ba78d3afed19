/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): the host's init parameters (unread by the adapter). */
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
