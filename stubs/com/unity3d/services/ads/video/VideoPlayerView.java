// Stand-in for Unity Ads SDK's VideoPlayerView (only the members this tree calls).
package com.unity3d.services.ads.video;

import android.content.Context;
import android.view.View;

public class VideoPlayerView extends View {
    private final int duration;
    private float volume = 1f;

    public VideoPlayerView(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
