package com.mibefen.sdk.configuration.model.adnetworks.player;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Where to find the video player in an ad of one markup type, and its audio track (depth, a negative one turning the
 * search off; the poller's first delay in ms, timeout in s and multiplier), and the package names of its player views.
 */
public class RefPlayerConfigBase extends RefGenericConfigAdNetworksDetails {
    private int audioTrackMD;
    private long audioTrackInitialDelay;
    private long audioTrackTimeout;
    /**
     * 3 is used when the config leaves out the multiplier. The other numbers default to 0.
     */
    private int audioTrackDelayMultiplayer = 3;
    /**
     * Starts empty, not null. The getter hands out this list itself, so callers share it.
     */
    private List<String> playerViewPackageKeys = new ArrayList<>();

    public int getAudioTrackMD() { return audioTrackMD; }
    public long getAudioTrackInitialDelay() { return audioTrackInitialDelay; }
    public long getAudioTrackTimeout() { return audioTrackTimeout; }
    public int getAudioTrackDelayMultiplayer() { return audioTrackDelayMultiplayer; }
    public List<String> getPlayerViewPackageKeys() { return playerViewPackageKeys; }
}
