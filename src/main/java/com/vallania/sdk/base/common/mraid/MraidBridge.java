/*
 * Exposes native methods to the ad page's mraid script and holds that page's MRAID state, resize
 * properties and custom-close flag. Calls from the page arrive on the web view's JavaScript
 * thread, not the main thread. Most of them are posted through view().postTask to the ad view, and
 * from there reach MraidCommands or the ad view itself. useCustomClose, setResizeProperties and
 * the parsing in setOrientationProperties instead change fields right away on the calling thread.
 * Failures go back to the page as an mraid 'error' event injected through the bridge's web view.
 */
package com.vallania.sdk.base.common.mraid;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The JavaScript interface "MASTMRAIDWebView" of an MRAID page, and that page's MRAID state. The
 * SDK's mraid script calls ready() once the page has loaded; the other calls are the ad's MRAID
 * commands, run on the main thread.
 */
public final class MraidBridge {
    /** The mraid object the page's ad script uses, put before the ad's markup. */
    static final String MRAID_JS = "<script>(function(){var l={},n=function(){return MASTMRAIDWebView;};window.mraid={"
            + "state:'loading',placementType:'inline',viewable:false,expandProperties:{useCustomClose:false,isModal:true},"
            + "resizeProperties:{},orientationProperties:{allowOrientationChange:true,forceOrientation:'none'},"
            + "currentPosition:{},maxSize:{},screenSize:{},currentAppOrientation:{},"
            + "getVersion:function(){return '3.0';},getState:function(){return mraid.state;},"
            + "getPlacementType:function(){return mraid.placementType;},isViewable:function(){return mraid.viewable;},"
            + "getCurrentPosition:function(){return mraid.currentPosition;},getMaxSize:function(){return mraid.maxSize;},"
            + "getScreenSize:function(){return mraid.screenSize;},getExpandProperties:function(){return mraid.expandProperties;},"
            + "getResizeProperties:function(){return mraid.resizeProperties;},getOrientationProperties:function(){return mraid.orientationProperties;},"
            + "setCurrentAppOrientation:function(o){mraid.currentAppOrientation=o;},"
            + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(g){return g!==f;});},"
            + "fireEvent:function(e){var a=[].slice.call(arguments,1);(l[e]||[]).forEach(function(f){f.apply(null,a);});},"
            + "open:function(u){n().open(u);},close:function(){n().close();},unload:function(){n().unload();},"
            + "expand:function(u){n().expand(u||'');},resize:function(){n().resize();},"
            + "useCustomClose:function(b){n().useCustomClose(!!b);},"
            + "setExpandProperties:function(p){mraid.expandProperties=p;if(p&&p.useCustomClose!==undefined)n().useCustomClose(!!p.useCustomClose);},"
            + "setResizeProperties:function(p){mraid.resizeProperties=p;n().setResizeProperties(JSON.stringify(p));},"
            + "setOrientationProperties:function(p){mraid.orientationProperties=p;n().setOrientationProperties(JSON.stringify(p));}};"
            + "document.addEventListener('DOMContentLoaded',function(){n().ready();});})();</script>";

    /**
     * The web view this bridge's page runs in; error events are injected here.
     */
    public final MraidWebView webView;
    public final MraidCommands commands;
    /**
     * Changed in place by setResizeProperties, so keys the page leaves out keep their earlier
     * values.
     */
    public final ResizeProperties resizeProperties = new ResizeProperties();
    /**
     * Volatile because the JavaScript thread reads it in expand's posted task, while the ad view
     * changes it through setState.
     */
    public volatile int state = MraidAdView.STATE_LOADING;
    /**
     * Written straight from the JavaScript thread in useCustomClose, so volatile lets other
     * threads see the latest value.
     */
    public volatile boolean customClose;

    public MraidBridge(MraidWebView webView, MraidCommands commands) {
        this.webView = webView;
        this.commands = commands;
    }

    public int getState() {
        return state;
    }

    /**
     * Read through commands on every call and never cached, so each call uses the ad view that
     * commands holds at that moment.
     */
    MraidAdView view() {
        return commands.mraidView;
    }

    @JavascriptInterface
    public void ready() {
        // Hands this bridge to the ad view once the page's DOMContentLoaded fires, so the view
        // knows which page became ready.
        view().postTask(() -> view().onReady(this));
    }

    @JavascriptInterface
    public void open(String url) {
        // The false flag makes OpenUrlEvent treat the URL as the ad's click, and not as a jump out
        // of the in-app browser.
        view().postTask(new OpenUrlEvent(view(), false, url));
    }

    @JavascriptInterface
    public void close() {
        view().postTask(() -> commands.close(this));
    }

    @JavascriptInterface
    public void unload() {
        view().postTask(new UnloadRunnable(commands));
    }

    @JavascriptInterface
    public void expand(String url) {
        view().postTask(() -> {
            // Interstitials never expand, and banners expand only from default or resized; for
            // example, a call during loading or while already expanded only fires an error.
            if (view().isInterstitial() || (state != MraidAdView.STATE_DEFAULT && state != MraidAdView.STATE_RESIZED)) {
                error("Can not expand in the current state.", "expand");
            } else if (url == null || url.isEmpty()) {
                new ExpandRunnable(commands, this).run();
                // The state is set only after the expand runnable has run, and both steps run in
                // the same posted task.
                view().setState(this, MraidAdView.STATE_EXPANDED, true);
            } else {
                // A non-empty URL is a two-part expand, with the URL loaded as the expanded
                // content.
                new RenderTwoPartExpandRunnable(commands, this, url).run();
                view().setState(this, MraidAdView.STATE_EXPANDED, true);
            }
        });
    }

    @JavascriptInterface
    public void resize() {
        view().postTask(() -> commands.resize(this));
    }

    @JavascriptInterface
    public void useCustomClose(boolean custom) {
        // Not posted, so the flag changes at once even while earlier posted commands are still
        // waiting.
        customClose = custom;
    }

    @JavascriptInterface
    public void setResizeProperties(String json) {
        try {
            // Malformed JSON makes the JSONObject constructor throw, and the page then gets an
            // error event; the script has already stored the properties on its own mraid object
            // first.
            resizeProperties.update(new JSONObject(json));
        } catch (Exception e) {
            error("Invalid resize properties.", "setResizeProperties");
        }
    }

    @JavascriptInterface
    public void setOrientationProperties(String json) {
        try {
            JSONObject properties = new JSONObject(json);
            // Missing keys fall back to allowing orientation changes and forcing none; the new
            // values are set on the JavaScript thread before the posted runnable applies them.
            view().allowOrientationChange = properties.optBoolean("allowOrientationChange", true);
            view().forceOrientation = properties.optString("forceOrientation", "none");
            view().postTask(new SetOrientationRunnable(commands, this));
        } catch (Exception e) {
            error("Invalid orientation properties.", "setOrientationProperties");
        }
    }

    public void error(String message, String action) {
        // Single quotes in the message are escaped because the message is placed inside a
        // single-quoted script string; callers in this file pass fixed method names as the action,
        // and listeners added through mraid.addEventListener('error') receive both strings.
        webView.injectJavaScript("mraid.fireEvent('error','" + message.replace("'", "\\'") + "','" + action + "');");
    }
}
