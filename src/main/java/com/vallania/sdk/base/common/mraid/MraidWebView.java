package com.vallania.sdk.base.common.mraid;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallania.sdk.base.common.webview.AdWebView;

/**
 * The web view of an MRAID ad (its main part or the second part of a two-part expand). Scripts go
 * in through the ad view's handler; load errors go to its listener.
 */
public final class MraidWebView extends AdWebView {
    public MraidBridge bridge;
    public Handler handler;
    public WebViewListener listener;

    public MraidWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (listener != null) {
                    // isCritical is true only for a main-frame failure; failures of sub-resources
                    // are reported as non-critical. A null description becomes "null".
                    listener.onError(request.isForMainFrame(), String.valueOf(error.getDescription()), request.getUrl().toString(), error.getErrorCode());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This matches only the second part of a two-part expand: a bridge still loading
                // that is not the ad view's main bridge. That bridge is set up once its page
                // finishes.
                if (bridge != null && bridge.getState() == MraidAdView.STATE_LOADING && bridge != bridge.commands.mraidView.mainBridge) {
                    bridge.commands.mraidView.twoPartReady = true;
                    MraidAdView.setupBridge(bridge.commands.mraidView, bridge);
                }
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Runs the script in the page on the main thread. */
    public void injectJavaScript(String script) {
        Runnable run = () -> evaluateJavascript(script, null);
        if (handler != null) handler.post(run);
        else post(run);
    }
}
