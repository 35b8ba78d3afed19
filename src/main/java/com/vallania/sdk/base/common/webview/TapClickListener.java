/*
 * Turns a single tap seen by a GestureDetector into performClick on the given AdWebView; returning
 * false leaves the tap unconsumed.
 */
package com.vallania.sdk.base.common.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapClickListener extends GestureDetector.SimpleOnGestureListener {
    public final AdWebView view;

    public TapClickListener(AdWebView view) {
        this.view = view;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        view.performClick();
        return false;
    }
}
