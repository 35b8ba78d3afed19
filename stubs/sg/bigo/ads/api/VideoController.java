// Stand-in for Bigo Ads SDK's VideoController (only the members this tree calls).
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    /**
     * Here this only stores the flag; no playback is affected.
     */
    public void mute(boolean muted) {
        this.muted = muted;
    }
}
