// Stand-in for Meta Audience Network SDK's MediaViewVideoRenderer (only the members this tree calls).
package com.facebook.ads;

public class MediaViewVideoRenderer {
    private final long duration;
    private float volume;

    public MediaViewVideoRenderer(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
