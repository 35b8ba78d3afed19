/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): an ad session's ad events.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

import com.iab.omid.library.zmaticoo.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded() {
        session.events.add("loaded");
    }

    /**
     * The VAST properties are ignored; the OM SDK passes them on with the loaded event.
     */
    public void loaded(VastProperties properties) {
        session.events.add("loaded");
    }

    public void impressionOccurred() {
        session.events.add("impression");
    }
}
