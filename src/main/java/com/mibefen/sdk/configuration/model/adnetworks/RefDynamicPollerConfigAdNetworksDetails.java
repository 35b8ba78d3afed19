package com.mibefen.sdk.configuration.model.adnetworks;

/** A config reference with the timing of a poller that waits for the data to appear. */
public class RefDynamicPollerConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    private long initialDelayMS;
    private long timeoutMS;
    private int delayMultiplier;
    /**
     * Stays -1 when the config leaves it out; the other timings default to 0.
     */
    private int maxIteration = -1;

    public long getInitialDelayMS() { return initialDelayMS; }
    public long getTimeoutMS() { return timeoutMS; }
    public int getDelayMultiplier() { return delayMultiplier; }
    public int getMaxIteration() { return maxIteration; }
}
