/*
 * Chrome client base whose getVisitedHistory override does nothing and never calls the callback.
 */
package io.bidmachine.rendering.utils;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public abstract class VisitedHistoryChromeClient extends WebChromeClient {

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }
}
