package com.mibefen.sdk.configuration.model.adnetworks.player;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

/**
 * Where to find the video player in an ad of one markup type, and its audio track (depth, a negative one turning the
 * search off; the poller's first delay in ms, timeout in s and multiplier).
 */
public class RefPlayerConfigBase extends RefGenericConfigAdNetworksDetails {
    private int audioTrackMD;
    private long audioTrackInitialDelay;
    private long audioTrackTimeout;
    private int audioTrackDelayMultiplayer = 3;

    public int getAudioTrackMD() { return audioTrackMD; }
    public long getAudioTrackInitialDelay() { return audioTrackInitialDelay; }
    public long getAudioTrackTimeout() { return audioTrackTimeout; }
    public int getAudioTrackDelayMultiplayer() { return audioTrackDelayMultiplayer; }
}
