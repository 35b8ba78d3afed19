/*
 * A Runnable that evaluates a script in a WebView and ignores the result.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

/**
 * Runs a script in the ad's page.
 */
public final class EvaluateJsTask implements Runnable {
    public final WebView webView;
    public final String script;

    public EvaluateJsTask(WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        // evaluateJavascript takes bare script, so a javascript: URL prefix is dropped:
        // "javascript:foo()" runs as "foo()".
        webView.evaluateJavascript(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script, null);
    }
}
