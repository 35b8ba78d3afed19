/*
 * Bridges ViewTreeObserver pre-draw passes to VisibilityTrackingView, which registers it on attach
 * and removes it once visibility is reached or the view detaches.
 */
package com.vallania.sdk.flow.components.banner;

import android.view.ViewTreeObserver;

public final class VisibilityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final VisibilityTrackingView trackingView;

    public VisibilityPreDrawListener(VisibilityTrackingView trackingView) {
        this.trackingView = trackingView;
    }

    @Override
    public final boolean onPreDraw() {
        trackingView.handleOnPreDraw();
        // Returning true lets the current draw proceed; the listener only observes.
        return true;
    }
}
