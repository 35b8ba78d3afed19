package com.vallania.sdk.base.common.view;

import android.app.Activity;
import android.webkit.WebView;

import com.vallania.sdk.flow.context.FlowContext;

/**
 * A web ad view (HTML or MRAID) a banner shows.
 */
public interface BaseAdView {
    void load(FlowContext flowContext);

    /**
     * Pause and resume follow the host activity.
     */
    void onPause(Activity activity);

    void onResume(Activity activity);

    WebView getWebView();

    void destroy();

    /** The activity the view now shows in; views that need it take it. */
    default void bindActivity(Activity activity) {
    }

    /** The activity turned; views that lay out by orientation do it again. */
    default void refreshLayout(Activity activity) {
    }
}
