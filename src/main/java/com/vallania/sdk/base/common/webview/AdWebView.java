/*
 * Sets up a WebView for ad pages with JavaScript, DOM storage and autoplay media allowed, scroll
 * bars hidden and page dialogs handled by SilentDialogChromeClient. Touches also feed a
 * GestureDetector whose TapClickListener gets the taps, and release detaches and destroys the
 * view.
 */
package com.vallania.sdk.base.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view an ad's page runs in: JavaScript on, no dialogs, a tap reported as a click.
 */
public class AdWebView extends WebView {
    private final GestureDetector gestureDetector;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets ad media start without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new SilentDialogChromeClient());
        gestureDetector = new GestureDetector(context, new TapClickListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes; the event still goes to WebView, so the page gets its
        // touches too.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /** Stops the page and lets the view go. */
    public void release() {
        // The view is detached first, then loading stops and children are removed; destroy comes
        // last because the view must not be used after it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }
}
