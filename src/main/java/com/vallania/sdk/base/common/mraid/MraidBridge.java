package com.vallania.sdk.base.common.mraid;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The JavaScript interface "MASTMRAIDWebView" of an MRAID ad's page, and the page's MRAID state.
 * The SDK's mraid script calls ready() once the page has loaded; open, close, expand and
 * useCustomClose are the ad's MRAID commands.
 */
public final class MraidBridge {
    /** The mraid object the page's ad script uses, put before the ad's markup. */
    static final String MRAID_JS = "<script>(function(){var l={};window.mraid={state:'loading',placementType:'inline',"
            + "getVersion:function(){return '3.0';},getState:function(){return mraid.state;},"
            + "getPlacementType:function(){return mraid.placementType;},isViewable:function(){return mraid.state!='hidden';},"
            + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(g){return g!==f;});},"
            + "fireEvent:function(e){var a=[].slice.call(arguments,1);(l[e]||[]).forEach(function(f){f.apply(null,a);});},"
            + "open:function(u){MASTMRAIDWebView.open(u);},close:function(){MASTMRAIDWebView.close();},"
            + "expand:function(u){MASTMRAIDWebView.expand(u||'');},useCustomClose:function(b){MASTMRAIDWebView.useCustomClose(!!b);}};"
            + "document.addEventListener('DOMContentLoaded',function(){MASTMRAIDWebView.ready();});})();</script>";

    public final WebView webView;
    public final MraidAdView owner;
    public volatile String state = "loading";
    public volatile boolean customClose;

    public MraidBridge(WebView webView, MraidAdView owner) {
        this.webView = webView;
        this.owner = owner;
    }

    public String getState() {
        return state;
    }

    @JavascriptInterface
    public void ready() {
        webView.post(owner::onReady);
    }

    @JavascriptInterface
    public void open(String url) {
        webView.post(() -> owner.onOpen(url));
    }

    @JavascriptInterface
    public void close() {
        webView.post(owner::onClose);
    }

    @JavascriptInterface
    public void expand(String url) {
        webView.post(() -> error("Can not expand an inline banner.", "expand"));
    }

    @JavascriptInterface
    public void useCustomClose(boolean custom) {
        customClose = custom;
    }

    /** Sets the page's state and tells it with a stateChange event. */
    public void setState(String newState) {
        state = newState;
        run("mraid.state='" + newState + "';mraid.fireEvent('stateChange','" + newState + "');");
    }

    public void fireReady() {
        run("mraid.fireEvent('ready');");
    }

    public void error(String message, String action) {
        run("mraid.fireEvent('error','" + message.replace("'", "\\'") + "','" + action + "');");
    }

    void run(String script) {
        webView.evaluateJavascript(script, null);
    }
}
