/*
 * load builds the MraidWebView, attaches a MraidBridge as its JavaScript interface and loads the
 * decoded markup after MRAID_JS; from then on the page drives onReady and the commands through
 * that bridge. Each bridge holds its own page's state, and setState, refreshState and setupBridge
 * push state, geometry and capabilities into a page by injected JavaScript. destroy takes down the
 * expand dialog, the resize container and the main WebView.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.utils.Utils;
import com.vallania.sdk.base.common.view.BaseAdView;
import com.vallania.sdk.base.common.webview.Base64Checker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An MRAID ad in a banner. Its page runs with the SDK's mraid script and talks to the SDK through
 * MraidBridge; the commands resize it over the activity, expand it full screen (its own page or a
 * second one) and close it back. States are 1 loading, 2 default, 3 expanded, 4 resized, 5 hidden.
 */
public final class MraidAdView extends FrameLayout implements BaseAdView {
    public static final int STATE_LOADING = 1;
    public static final int STATE_DEFAULT = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_RESIZED = 4;
    public static final int STATE_HIDDEN = 5;
    /**
     * Codes start at 1 so each indexes this array directly; index 0 is padding, and STATE_NAMES[3]
     * is "expanded".
     */
    static final String[] STATE_NAMES = {"", "loading", "default", "expanded", "resized", "hidden"};

    public final AdResponse adResponse;
    /**
     * Bound to the main looper, so postTask and the WebView's posted work run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MraidCommands commands = new MraidCommands(this);
    public final MraidController controller = new MraidController(this);
    public final AtomicBoolean errorReported = new AtomicBoolean(false);
    public VallaniaLog.LogLevel logLevel = VallaniaLog.getLogLevel();
    public AdListener2 adListener;
    public MraidWebView adContent;
    public MraidBridge mainBridge;
    public MraidWebView twoPartWebView;
    public MraidBridge twoPartBridge;
    /**
     * Chooses the bridge that a close from ExpandContainer goes to.
     */
    public boolean twoPartExpanded;
    public boolean twoPartReady;
    public ExpandContainer expandContainer;
    public RelativeLayout resizeContainer;
    public View resizeCloseView;
    public boolean allowOrientationChange = true;
    public String forceOrientation = "none";
    /**
     * Set when the main page first becomes ready; it limits onAdLoaded and onAdShow to one call
     * and tells onComponentError whether the ad had been shown.
     */
    public boolean shown;

    public MraidAdView(Context context, AdResponse adResponse) {
        super(context);
        this.adResponse = adResponse;
    }

    /**
     * Creates the WebView only when none exists; if one is already present, the given context is
     * ignored.
     */
    public void setContext(Context context) {
        if (adContent == null) {
            adContent = new MraidWebView(context);
        }
    }

    public void setAdViewListener(AdListener2 listener) {
        this.adListener = listener;
    }

    public View getAdView() {
        return this;
    }

    @Override
    public void load(FlowContext flowContext) {
        if (adContent == null) {
            adContent = new MraidWebView(getContext());
        }
        // Call load only once: a second call adds the same WebView again, and Android rejects a
        // view that already has a parent.
        addView(adContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adContent.setHandler(handler);
        // Handler, error listener and bridge are wired before the page loads, so the page can
        // reach the bridge as soon as its script runs.
        adContent.listener = new MraidErrorListener(this);
        mainBridge = new MraidBridge(adContent, commands);
        adContent.bridge = mainBridge;
        adContent.addJavascriptInterface(mainBridge, "MASTMRAIDWebView");
        String markup = adResponse.getTemplateUrl();
        // Markup that fails the Base64 check is reported as error 40000, nothing is loaded and
        // onPageStarted is not called.
        if (!Base64Checker.isBase64(markup)) {
            reportError(new ComponentError(40000, "MRAID markup is not Base64"));
            return;
        }
        if (adListener != null) {
            adListener.onPageStarted();
        }
        // The mraid script comes first so it runs before the ad's own markup; the decoded bytes
        // become a String in the platform default charset.
        String html = MraidBridge.MRAID_JS + new String(Base64.decode(markup, Base64.DEFAULT));
        adContent.loadDataWithBaseURL("https://cdn.adsdk.example/mraid/", html, "text/html", "utf-8", null);
    }

    /** A page is loaded: it learns its environment and becomes default; the main page is shown. */
    void onReady(MraidBridge bridge) {
        // Only a page that is still loading proceeds, so a repeated ready signal is ignored.
        if (bridge.getState() != STATE_LOADING) return;
        // The environment is set first, so the page already has its sizes when stateChange fires.
        setupBridge(this, bridge);
        setState(bridge, STATE_DEFAULT, true);
        bridge.webView.injectJavaScript("mraid.viewable=true;mraid.fireEvent('ready');mraid.fireEvent('viewableChange',true);");
        if (bridge == mainBridge && !shown) {
            shown = true;
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdShow();
            }
        }
    }

    public boolean isInterstitial() {
        return false;
    }

    public void postTask(Runnable task) {
        handler.post(task);
    }

    public void setState(MraidBridge bridge, int state, boolean fireEvent) {
        // A null bridge is ignored and state must be a valid STATE_NAMES index; setState(b, 3,
        // true) sets mraid.state to 'expanded' and fires stateChange, while fireEvent false sets
        // only the property.
        if (bridge == null) return;
        bridge.state = state;
        String name = STATE_NAMES[state];
        bridge.webView.injectJavaScript("mraid.state='" + name + "';" + (fireEvent ? "mraid.fireEvent('stateChange','" + name + "');" : ""));
    }

    /** Tells the pages where they are now. */
    public void refreshState() {
        // Each existing page gets its on-screen position and size through Utils.pxToDp, plus a
        // sizeChange event on every call, whether or not anything changed.
        for (MraidBridge bridge : new MraidBridge[]{mainBridge, twoPartBridge}) {
            if (bridge != null) {
                View view = bridge.webView;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                bridge.webView.injectJavaScript("mraid.currentPosition={x:" + Utils.pxToDp(location[0]) + ",y:" + Utils.pxToDp(location[1])
                        + ",width:" + Utils.pxToDp(view.getWidth()) + ",height:" + Utils.pxToDp(view.getHeight()) + "};"
                        + "mraid.fireEvent('sizeChange'," + Utils.pxToDp(view.getWidth()) + "," + Utils.pxToDp(view.getHeight()) + ");");
            }
        }
    }

    /** Back in the banner after an expand closed. */
    public void reset() {
        // Only the reference is dropped; the dialog is not dismissed here.
        expandContainer = null;
        // The WebView is re-added only when detached, since adding a view that already has a
        // parent throws.
        if (adContent != null && adContent.getParent() == null) {
            addView(adContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        refreshState();
    }

    public void reportError(ComponentError error) {
        // With a null error or no listener, the error is dropped.
        if (error != null && adListener != null) {
            adListener.onComponentError(error, shown);
        }
    }

    /** Tells a page its placement, sizes and what the device supports. */
    public static void setupBridge(MraidAdView view, MraidBridge bridge) {
        if (view == null || bridge == null) return;
        Context context = view.getContext();
        // screenSize and maxSize are both the whole display.
        int screenWidth = Utils.pxToDp(context.getResources().getDisplayMetrics().widthPixels);
        int screenHeight = Utils.pxToDp(context.getResources().getDisplayMetrics().heightPixels);
        // supports() answers true for every feature except calendar and storePicture.
        bridge.webView.injectJavaScript("mraid.placementType='" + (view.isInterstitial() ? "interstitial" : "inline") + "';"
                + "mraid.screenSize={width:" + screenWidth + ",height:" + screenHeight + "};"
                + "mraid.maxSize={width:" + screenWidth + ",height:" + screenHeight + "};"
                + "mraid.supports=function(f){return f!='calendar'&&f!='storePicture';};");
    }

    /** The activity the view is shown in, found through the views above it. */
    public static Activity getActivity(MraidAdView view) {
        // Climbs from the view through its parents and unwraps each context through ContextWrapper
        // base contexts until it finds an Activity; the walk stops at a parent that is not a View,
        // so a detached view with no activity context gives null.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Context context = ((View) v).getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((ContextWrapper) context).getBaseContext();
            }
            ViewParent parent = ((View) v).getParent();
            if (parent == null) break;
        }
        return null;
    }

    public static String getOrientation(MraidAdView view) {
        int orientation = view.getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "none";
    }

    public static boolean isOrientationLocked(MraidAdView view) {
        Activity activity = getActivity(view);
        // Any requested orientation other than UNSPECIFIED counts as locked; with no activity
        // found, the answer is false.
        return activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** The orientation the ad asked for, as an activity orientation. */
    public int getRequestedOrientation() {
        // "landscape" gives SCREEN_ORIENTATION_LANDSCAPE, and any unrecognised value gives
        // UNSPECIFIED.
        return "landscape".equals(forceOrientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : "portrait".equals(forceOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public void onPause(Activity activity) {
        // Only the main WebView is paused or resumed; after destroy it is null and these calls do
        // nothing.
        if (adContent != null) adContent.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        if (adContent != null) adContent.onResume();
    }

    @Override
    public WebView getWebView() {
        return adContent;
    }

    @Override
    public void destroy() {
        if (expandContainer != null) expandContainer.dismiss();
        if (resizeContainer != null) {
            if (resizeContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) resizeContainer.getParent()).removeView(resizeContainer);
            }
            resizeContainer.removeAllViews();
            resizeContainer = null;
        }
        resizeCloseView = null;
        adListener = null;
        // The field is nulled after release, so onPause, onResume and getWebView see null
        // afterwards.
        if (adContent != null) {
            adContent.removeJavascriptInterface("MASTMRAIDWebView");
            adContent.release();
            adContent = null;
        }
        mainBridge = null;
        removeAllViews();
    }
}
