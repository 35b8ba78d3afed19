/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): an ad session's media events.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession.media;

import com.iab.omid.library.zmaticoo.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * Unlike the OM SDK, duration and volume are not range-checked.
     */
    public void start(float duration, float volume) { session.events.add("media start"); }
    public void firstQuartile() { session.events.add("first quartile"); }
    public void midpoint() { session.events.add("midpoint"); }
    public void thirdQuartile() { session.events.add("third quartile"); }
    public void complete() { session.events.add("complete"); }
    public void pause() { session.events.add("pause"); }
    public void resume() { session.events.add("resume"); }
    public void bufferStart() { session.events.add("buffer start"); }
    public void bufferFinish() { session.events.add("buffer finish"); }
    public void skipped() { session.events.add("skipped"); }
    public void volumeChange(float volume) { session.events.add("volume " + volume); }
    public void adUserInteraction(InteractionType type) { session.events.add("interaction " + type); }
}
