/*
 * Stand-in for the OM SDK's ad session: it keeps the registered view and its state, and logs each
 * change under the tag "OMID". It measures nothing.
 */
package com.iab.omid.library.pradoco.adsession;

import android.util.Log;
import android.view.View;

/**
 * Unlike the OM SDK, whose createAdSession throws IllegalStateException before Omid activation,
 * this stub creates sessions without checking activation.
 */
public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) throw new IllegalArgumentException("configuration and context are required");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) return;
        adView = view;
    }

    public void start() {
        if (started || finished) return;
        started = true;
        Log.d("OMID", "session started for " + context.partner + " view=" + (adView != null) + " " + configuration.creativeType);
    }

    public void finish() {
        if (finished) return;
        finished = true;
        adView = null;
        Log.d("OMID", "session finished for " + context.partner);
    }
}
