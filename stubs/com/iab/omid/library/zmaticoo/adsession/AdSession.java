/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): an ad session.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** The calls made on this session, in order. */
    public final List<String> events = new ArrayList<>();
    public View adView;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * The OM SDK throws if Omid is not yet active; this stub does not check.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void start() {
        events.add("start");
    }

    public void finish() {
        events.add("finish");
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        events.add("obstruction " + purpose);
    }

    public void removeAllFriendlyObstructions() {
        events.add("remove obstructions");
    }
}
