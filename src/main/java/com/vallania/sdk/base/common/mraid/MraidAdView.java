package com.vallania.sdk.base.common.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.BaseAdView;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.Base64Checker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * An MRAID ad in a banner: its page runs with the SDK's mraid script and talks to the SDK
 * through MraidBridge. Ready makes it loaded and shown, open is a click, close hides it.
 */
public final class MraidAdView extends FrameLayout implements BaseAdView {
    public final AdResponse adResponse;
    public AdWebView adContent;
    public MraidBridge mainBridge;
    public AdListener2 adListener;
    public boolean shown;

    public MraidAdView(Context context, AdResponse adResponse) {
        super(context);
        this.adResponse = adResponse;
    }

    public void setContext(Context context) {
        if (adContent == null) {
            adContent = new AdWebView(context);
        }
    }

    public void setAdViewListener(AdListener2 listener) {
        this.adListener = listener;
    }

    public View getAdView() {
        return this;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void load(FlowContext flowContext) {
        if (adContent == null) {
            adContent = new AdWebView(getContext());
        }
        addView(adContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainBridge = new MraidBridge(adContent, this);
        adContent.addJavascriptInterface(mainBridge, "MASTMRAIDWebView");
        String markup = adResponse.getTemplateUrl();
        if (!Base64Checker.isBase64(markup)) {
            reportError(new ComponentError(40000, "MRAID markup is not Base64"));
            return;
        }
        if (adListener != null) {
            adListener.onPageStarted();
        }
        String html = MraidBridge.MRAID_JS + new String(Base64.decode(markup, Base64.DEFAULT));
        adContent.loadDataWithBaseURL("https://cdn.adsdk.example/mraid/", html, "text/html", "utf-8", null);
    }

    void onReady() {
        if (shown || mainBridge == null) return;
        shown = true;
        mainBridge.setState("default");
        mainBridge.fireReady();
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdShow();
        }
    }

    void onOpen(String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MraidAdView] open " + url);
        if (adListener != null) {
            adListener.onAdClick(url);
        }
    }

    void onClose() {
        if (mainBridge != null) {
            mainBridge.setState("hidden");
        }
        setVisibility(GONE);
    }

    public void reportError(ComponentError error) {
        if (adListener != null) {
            adListener.onComponentError(error, shown);
        }
    }

    @Override
    public void onPause(Activity activity) {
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
        adListener = null;
        if (adContent != null) {
            adContent.removeJavascriptInterface("MASTMRAIDWebView");
            adContent.release();
            adContent = null;
        }
        mainBridge = null;
        removeAllViews();
    }
}
