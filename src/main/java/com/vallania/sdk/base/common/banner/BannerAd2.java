/*
 * Hosts an HTML ad inside a FrameLayout supplied by the caller. The constructor prepares the page
 * URL. load builds a WebView with its client, click handler and JavaScript bridge. loadBaseUrl
 * then starts the page and arms a ready timeout. Load failures, the timeout task and exceptions
 * all pass through notifyError, which tells the listener only about the first one. onPause and
 * onResume send pause and resume scripts through the bridge, canShow decides from the flags in
 * state, and destroy tears everything down and nulls the listener, owner reference and container.
 */
package com.vallania.sdk.base.common.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.executor.MainThreadExecutor;
import com.vallania.sdk.base.common.executor.SharedExecutorHolder;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.SdkUtil;
import com.vallania.sdk.base.common.view.BaseAdView;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.EvaluateJsTask;
import com.vallania.sdk.base.common.webview.JsBridge;
import com.vallania.sdk.base.common.webview.LoadPageTask;
import com.vallania.sdk.base.common.webview.LoadResult;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BannerAd2 implements BaseAdView {
    public FrameLayout container;
    public AdWebView webView;
    public JsBridge jsBridge;
    public AdRef ownerRef;
    public volatile boolean active;
    public final AdResponse response;
    /**
     * Set by the first notifyError. Once true, further errors are dropped and load does nothing.
     */
    public boolean errored;
    public volatile boolean fromCache;
    public String pageUrl;
    /**
     * Flipped by TimeoutTask with compareAndSet, so the ready timeout can report at most once.
     */
    public final AtomicBoolean timedOut;
    /**
     * Cast to AdListener2 at every use. Null means no callbacks are sent.
     */
    public Object listener;
    public final AdFlags state;
    /**
     * Posted with a delay by loadBaseUrl and removed by destroy.
     */
    public final TimeoutTask timeoutTask;
    public AdWebViewClient client;
    public boolean loadReported;
    public boolean renderReported;
    public final AtomicBoolean errorReported = new AtomicBoolean(false);


    /**
     * Starts from the default URL. Only when a response is present is the URL rewritten by
     * SdkUtil.handleAdUrl, using the response and its orientation. With a null response the
     * default URL stays as is.
     */
    public BannerAd2(FrameLayout container, AdResponse response) {
        this.active = false;
        this.errored = false;
        this.fromCache = false;
        this.timedOut = new AtomicBoolean(false);
        this.state = new AdFlags();
        this.timeoutTask = new TimeoutTask(this);
        this.container = container;
        System.currentTimeMillis();
        this.response = response;
        this.ownerRef = new AdRef(this);
        String defaultUrl = "https://cdn.adsdk.example/?random=1";
        this.pageUrl = defaultUrl;
        if (!TextUtils.isEmpty(defaultUrl) && response != null) {
            int orientation = response.getOrt();
            String handledUrl = SdkUtil.handleAdUrl(AppContextHolder.getInstance().getContext(), this.pageUrl, orientation, response);
            this.pageUrl = handledUrl;
            StringBuilder message = new StringBuilder();
            message.append("pageUrl  = ");
            message.append(this.pageUrl);
            DeveloperLog.LogD(message.toString());
        }
    }

    @Override
    public final void load(FlowContext flowContext) {
        // An earlier error, such as a load failure, makes later load calls no-ops.
        if (!this.errored) {
            String url = this.pageUrl;

            try {
                // A new WebView is built on every load that gets past the errored check.
                this.webView = new AdWebView(AppContextHolder.getInstance().getContext());
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }

                this.webView.setBackgroundColor(-16777216);
                // -1 is MATCH_PARENT, so the WebView fills the container in both directions.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                // If the banner was already destroyed, container is null. The NullPointerException
                // is caught below and reported as error 40003.
                this.container.addView(this.webView, params);
                AdWebViewClient client = new AdWebViewClient(this, this.ownerRef, this.response, flowContext);
                this.client = client;
                this.webView.setWebViewClient(client);
                this.webView.setOnClickListener(new AdClickHandler(this));
                // An existing bridge is kept across loads and pointed at the new WebView and at
                // this banner.
                if (this.jsBridge == null) {
                    this.jsBridge = new JsBridge();
                }

                JsBridge bridge = this.jsBridge;
                bridge.callback = this;
                if (this.webView != null) {
                    bridge.webView = this.webView;
                    // Page scripts reach the bridge as the global object "sdk".
                    this.webView.addJavascriptInterface(bridge, "sdk");
                }

                this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                System.currentTimeMillis();
                this.loadBaseUrl(url);
            } catch (Exception exception) {
                DeveloperLog.LogE(exception.getMessage());
                ComponentError error = new ComponentError(40003);
                this.notifyError(error);
            }

        }
    }

    @Override
    public final void onPause(Activity activity) {
        // Does nothing when there is no bridge or it has no WebView, which is the case before load
        // and after destroy. The script is posted to the WebView's own thread.
        JsBridge bridge = this.jsBridge;
        if (bridge != null) {
            AdWebView bridgeWebView = bridge.webView;
            if (bridgeWebView != null) {
                String script = "javascript:pauseAd()";
                if (!TextUtils.isEmpty(script)) {
                    String tag = "WebViewUtil:sendEvent";
                    DeveloperLog.LogD(tag, script);
                    EvaluateJsTask task = new EvaluateJsTask(bridgeWebView, script);
                    bridgeWebView.post(task);
                }
            }
        }

    }

    @Override
    public final WebView getWebView() {
        return this.webView;
    }

    /**
     * Returns true when there is no response. Under "finish_and_imp", it returns true unless both
     * rendered and completed are set, and in that case it returns false. Any other condition type
     * returns true until completed is set. Example: type "finish_and_imp" with rendered=true and
     * completed=false gives true. With both true, the check falls through and completed=true gives
     * false.
     */
    public final boolean canShow() {
        AdResponse currentResponse = this.response;
        if (currentResponse == null) {
            return true;
        } else {
            if ("finish_and_imp".equals(currentResponse.getImpConditionType())) {
                AdFlags flags = this.state;
                flags.stateLock.readLock().lock();

                boolean bothSet;
                try {
                    // Both flags are read in one read-locked section so they are seen as a pair.
                    bothSet = flags.rendered && flags.completed;
                } finally {
                    flags.stateLock.readLock().unlock();
                }

                if (!bothSet) {
                    return true;
                }
            }

            AdFlags flags = this.state;
            flags.stateLock.readLock().lock();

            boolean completed;
            try {
                completed = flags.completed;
            } finally {
                flags.stateLock.readLock().unlock();
            }

            return !completed;
        }
    }

    /**
     * onPageStarted fires before the load is even attempted, so a listener can receive it and then
     * an immediate error.
     */
    public final void loadBaseUrl(String url) {
        String message = "AdView loadBaseUrl:" + url;
        DeveloperLog.LogD(message);
        Object currentListener = this.listener;
        if (currentListener != null) {
            ((AdListener2) currentListener).onPageStarted();
        }

        LoadResult result = SdkUtil.loadWebView(this.webView, url, this.response);
        // Any result other than NORMAL reports 40000 with the result's message, and no timeout is
        // armed.
        if (result != LoadResult.NORMAL) {
            ComponentError error = new ComponentError(40000, result.message);
            this.notifyError(error);
        } else {
            MainThreadExecutor executor = SharedExecutorHolder.INSTANCE;
            TimeoutTask task = this.timeoutTask;
            AppSettingManager settingManager = SettingsHolder.instance;
            // Asks for a background settings update check and reads the webviewReadyTimeoutMs
            // value currently held.
            SettingUpdateTask updateTask = new SettingUpdateTask(settingManager, false, "webviewReadyTimeoutMs");
            String taskName = "AppSetting_checkUpdate";
            ExecutorManager.executeLight(updateTask, taskName);
            long timeoutMs = settingManager.settings.webviewReadyTimeoutMs;
            if (task != null) {
                // If the timeout fires before destroy removes it, TimeoutTask reports 40002
                // through notifyError, which is dropped if another error came first.
                executor.handler.postDelayed(task, timeoutMs);
            }

            AdWebView currentWebView = this.webView;
            LoadPageTask loadTask = new LoadPageTask(currentWebView);
            // The page load itself runs on the shared main-thread executor.
            executor.execute(loadTask);
        }
    }

    @Override
    public final void onResume(Activity activity) {
        // Mirrors onPause with resumeAd(). After destroy the bridge is null, so this is a no-op.
        JsBridge bridge = this.jsBridge;
        if (bridge != null) {
            AdWebView bridgeWebView = bridge.webView;
            if (bridgeWebView != null) {
                String script = "javascript:resumeAd()";
                if (!TextUtils.isEmpty(script)) {
                    String tag = "WebViewUtil:sendEvent";
                    DeveloperLog.LogD(tag, script);
                    EvaluateJsTask task = new EvaluateJsTask(bridgeWebView, script);
                    bridgeWebView.post(task);
                }
            }
        }

    }

    /** Destroyed banners have given up their container. */
    public final boolean isDestroyed() {
        return this.container == null;
    }

    /**
     * Only the first error reaches the listener. Example: after a 40000 load failure, a later
     * 40002 or 40003 is ignored and load returns at once.
     */
    public final void notifyError(ComponentError error) {
        if (!this.errored) {
            this.errored = true;
            Object currentListener = this.listener;
            if (currentListener != null) {
                boolean cached = this.fromCache;
                ((AdListener2) currentListener).onComponentError(error, cached);
            }
        }

    }

    @Override
    public final void destroy() {
        try {
            AdFlags flags = this.state;
            flags.stateLock.writeLock().lock();
            flags.stateLock.writeLock().unlock();

            // Clearing rendered makes canShow's "finish_and_imp" check fall through to the
            // completed flag.
            this.state.setRendered(false);
            if (this.container != null) {
                // Detaches the WebView from the caller's container right away.
                this.container.removeAllViews();
            }

            if (this.jsBridge != null) {
                this.jsBridge.clear();
                // Nulling the bridge turns later onPause and onResume calls into no-ops.
                this.jsBridge = null;
            }

            MainThreadExecutor executor = SharedExecutorHolder.INSTANCE;
            TimeoutTask task = this.timeoutTask;
            if (task != null) {
                // Stops a pending ready timeout from reporting an error on a destroyed banner.
                executor.handler.removeCallbacks(task);
            }

            if (this.webView != null) {
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    AdWebView currentWebView = this.webView;
                    if (currentWebView != null) {
                        currentWebView.release();
                    }

                    this.webView = null;
                }, 1000L);
            }
        } catch (Exception exception) {
        }

        this.listener = null;
        this.ownerRef = null;
        // A null container is what isDestroyed checks.
        this.container = null;
    }
}
