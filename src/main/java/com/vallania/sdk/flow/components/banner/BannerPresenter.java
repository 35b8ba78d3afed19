/*
 * Drives one banner ad shown inside a BannerViewContainer. The constructor wires the host's close,
 * not-interested and top-right logo views to onClick. startLoading builds either an MRAID view or
 * a BannerAd2 in the host's web view container, and the web view then reports back through the
 * AdListener2 methods. Those callbacks become TrackManager events, notifications on the flow
 * context's event listener, and ComponentEvents sent to the FlowExecutor. The main-thread handler
 * holds the delayed close-button display, so destroy clears it before tearing down the ad view and
 * the host.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.BannerAd2;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.MraidAdView;
import com.vallania.sdk.base.common.setting.AdTypeSettings;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.view.BaseAdView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.components.helper.BannerCloseHelper;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.Locale;

import org.json.JSONObject;

public final class BannerPresenter implements AdListener2, ViewControlApiProvider.ViewControlClickListener, View.OnClickListener {
    /**
     * Set by initWebView to the MRAID view or the BannerAd2, and null before that, which is why
     * destroy and onAdShow check it before use.
     */
    public BaseAdView adView;
    /**
     * Elapsed-realtime stamp taken in onPageStarted. onAdLoaded and onComponentError subtract it
     * from the current elapsed time to get load durations in milliseconds; it stays 0 until a page
     * has started.
     */
    public long loadStartTime;
    /**
     * Copied from the ad response in startLoading. For non-banner ad types it is the delay, in
     * seconds, before the close button appears.
     */
    public long countdownSeconds;
    /**
     * Bound to the main looper so the delayed showCloseButton runs on the UI thread, where view
     * visibility may be changed; destroy removes everything still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Most methods cast this to BannerViewContainer; only the constructor checks the type first.
     */
    public final BannerContainer host;
    public final FlowContext adContext;
    public final AdResponse adResponse;
    public final FlowExecutor executor;
    /**
     * Passed unchanged as the "config" parameter of every ComponentEvent this presenter sends to
     * the executor.
     */
    public final JSONObject config;

    /**
     * Registers this presenter as click listener on three optional controls in the host's root
     * view. A missing view is skipped, and any exception during lookup is logged instead of
     * thrown, so a layout problem leaves the presenter usable without those controls.
     */
    public BannerPresenter(BannerContainer banner, FlowContext flowContext, AdResponse adResponse, FlowExecutor executor, JSONObject jSONObject) {
        this.host = banner;
        this.adContext = flowContext;
        this.adResponse = adResponse;
        this.executor = executor;
        this.config = jSONObject;
        if (this.host != null) {
            try {
                if (this.host instanceof BannerViewContainer) {
                    View view = ((BannerViewContainer) this.host).rootView;
                    if (view != null) {
                        ImageView bannerClose = view.findViewById(ResourceIds.id.banner_close);
                        if (bannerClose != null) {
                            bannerClose.setOnClickListener(this);
                        }
                        TextView closeNotInterested = view.findViewById(ResourceIds.id.tv_close_not_interested);
                        if (closeNotInterested != null) {
                            closeNotInterested.setOnClickListener(this);
                        }
                        ImageView bannerRightTopLogo = view.findViewById(ResourceIds.id.banner_right_top_logo);
                        if (bannerRightTopLogo != null) {
                            view.findViewById(ResourceIds.id.banner_right_top_logo).setOnClickListener(this);
                        }
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [TemplatePlayComponent] registerControlView Failed: ", e));
            }
        }
    }

    /**
     * Cancels pending handler work first, so a queued showCloseButton cannot reach a destroyed
     * host, then destroys the ad view and the host. Each stage has its own try, so a failure while
     * clearing the handler still lets the views be destroyed.
     */
    public final void destroy() {
        try {
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] destroy Failed 2: ", e));
        }
        try {
            if (this.adView != null) {
                this.adView.destroy();
            }
            if (this.host != null) {
                ((BannerViewContainer) this.host).destroy();
            }
        } catch (Exception e2) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] destroy Failed 3: ", e2));
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] Destroyed");
    }

    /**
     * Chooses the renderer from the response. MRAID ads get an MraidAdView whose view is added to
     * the host's web view container here. Other ads get a BannerAd2 that receives the container
     * itself and places its own view. Errors are logged and rethrown so startLoading sees them.
     */
    public final void initWebView() throws Exception {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " interstitial banner isMraid=" + this.adResponse.isMraid());
            if (this.adResponse.isMraid()) {
                MraidAdView mraidAdView = new MraidAdView(AppContextHolder.getInstance().getContext(), this.adResponse);
                Context context = AppContextHolder.getInstance().getContext();
                if (context == null) {
                    throw new Exception("context is null");
                }
                mraidAdView.setContext(context);
                // The listener is attached before load so that callbacks fired during loading
                // reach this presenter.
                mraidAdView.setAdViewListener(this);
                mraidAdView.load(this.adContext);
                ((BannerViewContainer) this.host).webviewContainer.addView(mraidAdView.getAdView());
                this.adView = mraidAdView;
                return;
            }
            BannerAd2 bannerAd = new BannerAd2(((BannerViewContainer) this.host).webviewContainer, this.adResponse);
            this.adView = bannerAd;
            // As with the MRAID path, the listener and adView are set before load starts.
            bannerAd.listener = this;
            bannerAd.load(this.adContext);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] initWebView Failed: ", e));
            throw e;
        }
    }

    /**
     * Records view_visible, then builds and loads the ad view, then arranges the close control.
     * Banner ad types hand it to BannerCloseHelper together with the shared handler; other types
     * show the close button after countdownSeconds. Any failure, including one rethrown by
     * initWebView, is logged and not passed to the caller.
     */
    public final void startLoading() {
        int orientation;
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] start loading");
            trackVisibleMetrics();
            Context context = AppContextHolder.getInstance().getContext();
            if (context == null) {
                orientation = 1;
            } else {
                orientation = context.getResources() == null ? 1 : context.getResources().getConfiguration() == null ? 1 : context.getResources().getConfiguration().orientation;
            }
            initWebView();
            if (this.adResponse != null) {
                // Read only after initWebView succeeds; if loading throws, no close button is
                // scheduled.
                this.countdownSeconds = this.adResponse.getCountdown();
                if (this.adResponse.isBannerAdType()) {
                    BannerCloseHelper.applyCloseConfig(this.adContext, this.host, this.handler);
                } else {
                    // The delay is the countdown times 1000, so a countdown of 3 shows the button
                    // 3000 ms after loading starts. A countdown of 0 runs it on the next pass of
                    // the main loop.
                    this.handler.postDelayed(this::showCloseButton, this.countdownSeconds * 1000L);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to start banner loading", e);
        }
    }

    /**
     * Makes the container's close button visible (0 is View.VISIBLE) and records
     * close_button_show. The event is tracked even when the button view is absent; nothing happens
     * at all without a host.
     */
    public final void showCloseButton() {
        if (this.host != null) {
            ImageView closeButton = ((BannerViewContainer) this.host).closeButton;
            if (closeButton != null) {
                closeButton.setVisibility(0);
            }
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "close_button_show"));
        }
    }

    /**
     * Tracks the close, then lets ActivityUtils react for banner ad types, switches the host to
     * its closed view, reports onAdClose and finishes the executor. The executor is finished
     * outside the try, so it still runs when the closed view or the listener throws.
     */
    public final void close() {
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "close").putData("close_type", "button_click").putData("is_rewarded", false));
        if (this.adResponse != null && this.adResponse.isBannerAdType()) {
            ActivityUtils.handleBannerClose(this.adContext);
        }
        if (this.host != null) {
            BannerViewContainer container = (BannerViewContainer) this.host;
            try {
                container.showClosedView();
                // The listener is taken from the container's own flow context, not from adContext.
                FlowContext flowContext = container.flowContext;
                if (flowContext != null) {
                    AdEventListener adEventListener = flowContext.eventListener;
                    if (adEventListener != null) {
                        adEventListener.notifyEvent("onAdClose", null);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerViewContainer] onCloseBanner Failed: ", e));
            }
        }
        if (this.executor != null) {
            this.executor.finish();
        }
    }

    /**
     * Starts the load clock, reports web_load_start with the renderer type, and calls the
     * trackAdLoad API for this flow context.
     */
    @Override
    public final void onPageStarted() {
        try {
            this.loadStartTime = SystemClock.elapsedRealtime();
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_load_start").putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html").putData("start_time", Long.valueOf(this.loadStartTime)));
            TrackingApiProvider.callApi("trackAdLoad", this.adContext, null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] onLoadStart Failed: ", e));
        }
    }

    /**
     * Reports web_load_success with the time since onPageStarted. For example, a start at 10000 ms
     * and a load at 10450 ms gives a duration of 450.
     */
    @Override
    public final void onAdLoaded() {
        try {
            BaseAdView adView = this.adView;
            if (adView != null && adView instanceof MraidAdView) {
                MraidAdView mraidAdView = (MraidAdView) adView;
            }
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_load_success").putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html").putData("duration", Long.valueOf(SystemClock.elapsedRealtime() - this.loadStartTime)));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] callbackAdLoad Failed: ", e));
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callbackAdLoad");
    }

    /**
     * Reports the show in three ways: a web_ad_show track event, a banner_show ComponentEvent
     * carrying the config to the executor, and onAdShow to the flow's listener. It then registers
     * the ad's WebView with ActivityUtils for this context when a WebView exists.
     */
    @Override
    public final void onAdShow() {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callbackAdShow");
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_ad_show"));
            if (this.executor != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callback banner_show!");
                FlowExecutor flowExecutor = this.executor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "banner_show";
                componentEvent.params.put("config", this.config);
                flowExecutor.execute(componentEvent);
            }
            if (this.adContext != null) {
                final AdEventListener adEventListener = this.adContext.eventListener;
                if (adEventListener != null) {
                    adEventListener.notifyEvent("onAdShow", null);
                }
            }
            if (this.adView != null) {
                final WebView webView = this.adView.getWebView();
                if (webView != null) {
                    ActivityUtils.registerWebView(this.adContext, webView);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] callbackAdShow Failed: ", e));
        }
    }

    @Override
    public final void onAdsStartClicked() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onAdsStartClicked");
    }

    /**
     * Notifies adClick and records click_start with the wall-clock time. Only the listener call is
     * inside the try, so click_start is still tracked when the notification fails.
     */
    public final void trackAdClick() {
        try {
            final AdEventListener adEventListener = this.adContext.eventListener;
            if (adEventListener != null) {
                adEventListener.notifyEvent("adClick", null);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] Failed send ad click: ", e));
        }
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "click_start").putData("click_start_time", Long.valueOf(System.currentTimeMillis())));
    }

    /**
     * Forwards the error as onShowError only when the ad is not yet showing and an error is given.
     * Errors raised while the ad is showing are dropped here.
     */
    public final void notifyShowError(ComponentError componentError, boolean isShowing) {
        if (!isShowing && componentError != null) {
            try {
                if (this.adContext != null) {
                    final AdEventListener adEventListener = this.adContext.eventListener;
                    if (adEventListener != null) {
                        adEventListener.notifyEvent("onShowError", componentError);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] failedHandler failed, e:", e));
            }
        }
    }

    /**
     * Clicks reported through the view control API close the banner only when the view's tag,
     * turned into a string, equals "closeView". Untagged views and other tags are ignored.
     */
    @Override
    public final void onViewClick(View view, float x, float y) {
        if (view != null && view.getTag() != null) {
            try {
                String tag = String.valueOf(view.getTag());
                if (tag.equals("closeView")) {
                    close();
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] onViewClick Failed: ", e));
            }
        }
    }

    /**
     * Dispatches on view id. The close icon does not close: it records banner_first_close and
     * reveals the close-reason view. The not-interested text closes the banner, and the top-right
     * logo sends the choice-click event.
     */
    @Override
    public final void onClick(View view) {
        try {
            int id = view.getId();
            if (id == ResourceIds.id.banner_close) {
                try {
                    TrackEventData eventData = new TrackEventData(this.adResponse, this.adContext, "banner_first_close");
                    TrackManager.getInstance().track(eventData);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoComponent] trackBannerContainerCreateSuccess Failed: " + e);
                }
                if (this.host != null) {
                    View closeMenuView = ((BannerViewContainer) this.host).closeReasonView;
                    if (closeMenuView != null) {
                        closeMenuView.setVisibility(0);
                    }
                }
            } else if (id == ResourceIds.id.tv_close_not_interested) {
                close();
            } else if (id == ResourceIds.id.banner_right_top_logo) {
                trackChoiceClick();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [VideoPlayPresenter] onViewClick Failed: ", e));
        }
    }

    /**
     * Logs and tracks a WebView load error with frame flag, code, description and URL; nothing
     * else reacts to it here.
     */
    @Override
    public final void onReceivedError(boolean isMainFrame, String description, String url, int errorCode) {
        String message = "    >> [BannerPresenter] onWebViewReceivedError msg: " + String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", new Object[]{Boolean.valueOf(isMainFrame), Integer.valueOf(errorCode), description, url});
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, message);
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "webview_received_error").putData("is_main_frame", Boolean.valueOf(isMainFrame)).putData("error_code", Integer.valueOf(errorCode)).putData("describe", description).putData("webview_url", url));
    }

    /**
     * Handled like onReceivedError, but recorded under the HTTP error event name.
     */
    @Override
    public final void onReceivedHttpError(boolean isMainFrame, String description, String url, int errorCode) {
        String message = "    >> [BannerPresenter] onWebViewReceivedHttpError msg: " + String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", new Object[]{Boolean.valueOf(isMainFrame), Integer.valueOf(errorCode), description, url});
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, message);
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "webview_received_http_error").putData("is_main_frame", Boolean.valueOf(isMainFrame)).putData("error_code", Integer.valueOf(errorCode)).putData("describe", description).putData("webview_url", url));
    }

    /**
     * The SSL primary error is stored under error_code and the certificate text under describe,
     * matching the keys the other error events use.
     */
    @Override
    public final void onReceivedSslError(int primaryError, String certificate, String url) {
        String message = "    >> [BannerPresenter] onWebViewReceivedSSLError msg: " + String.format(Locale.getDefault(), "primaryError:%d, certificate:%s, url:%s", new Object[]{Integer.valueOf(primaryError), certificate, url});
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, message);
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "webview_received_ssl_error").putData("error_code", Integer.valueOf(primaryError)).putData("describe", certificate).putData("webview_url", url));
    }

    /**
     * Treats a lost render process as a show error with code 40001 and records web_render_gone.
     * The status is "crash" or "system" only from API 26, where RenderProcessGoneDetail.didCrash
     * exists; below that it stays "unknown".
     */
    @Override
    public final void onRenderGone(RenderProcessGoneDetail renderProcessGoneDetail, boolean isShowing) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onRenderProcessGone isCrash: " + renderProcessGoneDetail.didCrash());
        }
        notifyShowError(new ComponentError(40001), isShowing);
        String eventName = "web_render_gone";
        String status = "unknown";
        if (renderProcessGoneDetail != null && sdkInt >= 26) {
            status = renderProcessGoneDetail.didCrash() ? "crash" : "system";
        }
        TrackManager.getInstance().track(new TrackEventData(this.adContext, eventName).putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html").putData("status", status).putData("ad_is_showing", Boolean.valueOf(false)));
    }

    /**
     * Logs the error and forwards it through notifyShowError. When a response exists, it also
     * records web_native_safety and web_load_failed, the latter with the time since onPageStarted.
     */
    @Override
    public final void onComponentError(ComponentError componentError, boolean isShowing) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callbackAdShowFailed error=" + componentError.toString() + ", isShowing=" + isShowing);
            notifyShowError(componentError, isShowing);
            if (this.adResponse != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] callbackAdShowFailed templateUrl=" + this.adResponse.getTemplateUrl());
                TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_native_safety").putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html"));
                TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_load_failed").putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html").putData("duration", Long.valueOf(SystemClock.elapsedRealtime() - this.loadStartTime)));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] callbackAdShowFailed failed, e:", e));
        }
    }

    /**
     * Records web_auto with the URL. It serves both URL changes and redirects.
     */
    @Override
    public final void onCheckedAuto(String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] onCheckedAuto url: ", url));
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_auto").putData("web_load_type", this.adResponse.isMraid() ? "mraid" : "html").putData("auto_url", url));
    }

    @Override
    public final void onPageFinished(String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onPageFinished ");
        // With no response the type falls back to "html".
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "web_page_finished").putData("web_load_type", this.adResponse != null && this.adResponse.isMraid() ? "mraid" : "html").putData("webview_url", url));
    }

    /**
     * Notifies and tracks the click, then sends template_click with the config and the clicked URL
     * to the executor. The attached ClickEventCallback receives the results of handling that
     * event.
     */
    @Override
    public final void onAdClick(String clickUrl) {
        try {
            trackAdClick();
            if (this.executor != null) {
                final FlowExecutor flowExecutor = this.executor;
                final ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "template_click";
                componentEvent.params.put("config", this.config);
                componentEvent.params.put("clickUrl", clickUrl);
                componentEvent.callback = new ClickEventCallback(this);
                flowExecutor.execute(componentEvent);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] callbackAdClick Failed: ", e));
        }
    }

    /**
     * Sends the choice-click event with the config to the executor; it does nothing without an
     * executor.
     */
    public final void trackChoiceClick() {
        try {
            if (this.executor != null) {
                final FlowExecutor flowExecutor = this.executor;
                final ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "maticoo_choice_click";
                componentEvent.params.put("config", this.config);
                flowExecutor.execute(componentEvent);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [VideoPlayPresenter] trackingClick Failed: ", e));
        }
    }

    /**
     * Records view_visible with the time since the loadStartTime stored in the flow context, plus
     * the configured visibility threshold and duration as extras. For example, a stored 2000 ms
     * and a current 2800 ms give a duration of 800. Any failure is only logged.
     */
    public final void trackVisibleMetrics() {
        try {
            long startTime = this.adContext != null ? ((Long) this.adContext.get("loadStartTime")).longValue() : 0L;
            AdTypeSettings settings = AdTypeSettingsHolder.instance;
            double visibilityThreshold = settings.getSettings().visibilityThreshold;
            long visibilityDuration = settings.getSettings().visibilityDuration;
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "view_visible").putData("duration", Long.valueOf(SystemClock.elapsedRealtime() - startTime)).putExtra("visibility_threshold", Double.valueOf(visibilityThreshold)).putExtra("visibility_duration", Long.valueOf(visibilityDuration)));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [VideoPlayPresenter] tracVisibleMetrics Failed: ", e));
        }
    }

    @Override
    public final void onLoadFinished() {
        // Load completion from the ad view counts as the loaded callback.
        onAdLoaded();
    }

    /** The page has rendered: the banner is shown. */
    @Override
    public final void onRenderFinished() {
        onAdShow();
    }

    /** A navigation of the page is the user's click. */
    @Override
    public final void onUrlLoading(String url) {
        onAdClick(url);
    }

    @Override
    public final void onUrlChanged(String url) {
        // A changed page URL is treated like a redirect and tracked as web_auto.
        onCheckedAuto(url);
    }

    @Override
    public final void onAdClicked() {
        // Only logs; click handling happens in onUrlLoading.
        onAdsStartClicked();
    }

    @Override
    public final void onLoadError(int what, String message, String description) {
        // Wraps the load error as ComponentError 40000, whose message joins message and
        // description with a space. It passes isShowing as false, so notifyShowError forwards it
        // as onShowError. The what code is not used.
        onComponentError(new ComponentError(40000, message + " " + description), false);
    }

    @Override
    public final void onRedirect(String url) {
        // Shares onCheckedAuto with onUrlChanged.
        onCheckedAuto(url);
    }

    @Override
    public final void onAdEvent(boolean isVideo, String videoUrl, String metrics, int maxCost) {
    }

    @Override
    public final void onMessage(String message) {
        // Page messages are logged only, never tracked.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] page message: " + message);
    }

    @Override
    public final void onAdStatus(boolean status, String message, String summary, int reportDuration) {
        // Status reports are logged only; summary and duration are not used.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] ad status " + status + " " + message);
    }

    @Override
    public final void onPageUrl(String url) {
    }

    @Override
    public final void onReady() {
    }
}
