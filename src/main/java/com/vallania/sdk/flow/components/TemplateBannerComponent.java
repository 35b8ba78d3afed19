/*
 * Shows a full-screen template banner ad inside an AdActivity as one step of an ad flow. execute
 * reads the activity, broadcast id and ad response from the FlowContext. It inflates the layout,
 * sets the orientation and loads either an MraidAdView or a BannerAd2 into the web container, then
 * schedules the close button for the end of the countdown. The ad view's listener callbacks then
 * report load, show, click and error events to TrackManager and to the flow's callback and event
 * listener. A failure swaps the web content for a fallback image. Closing by button or back press
 * goes through ActivityUtils.finishAd, and onDestroyed tears everything down.
 */
package com.vallania.sdk.flow.components;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.banner.AdListener2;
import com.vallania.sdk.base.common.banner.BannerAd2;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.MraidAdView;
import com.vallania.sdk.base.common.model.api.ApiTrackingResponse;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.common.view.BaseAdView;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The annotation tags this class with the scene key "template_banner".
 */
@SceneComponent("template_banner")
public class TemplateBannerComponent extends BaseViewComponent implements AdListener2, 
        ViewControlApiProvider.ViewControlClickListener, AdActivityLifecycleReceiver.Listener {

    public FlowContext flowContext;
    public ComponentCallback callback;
    public JSONObject config;
    public AdActivity activity;
    public AdResponse adResponse;
    public FrameLayout webContainer;
    public ImageView closeButton;
    public ImageView safetyImage;
    public BaseAdView adView;
    /**
     * Every delayed task goes through this main-looper handler, so
     * removeCallbacksAndMessages(null) in the error path and in onDestroyed also cancels the
     * pending close-button task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays -1 until execute reads "broadcast_id", which then keys the lifecycle receiver.
     */
    public long broadcastId = -1;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    /**
     * Last known configuration orientation; onConfigurationChanged compares against it so that
     * only a real rotation triggers a relayout.
     */
    public int orientation;
    /**
     * Countdown in seconds, as returned by the ad response; it is multiplied by 1000 before it is
     * posted.
     */
    public long countdown;
    /**
     * elapsedRealtime taken in onPageStarted; load durations subtract it. If the page never
     * started it is 0, and the duration becomes the time since boot.
     */
    public long loadStartTime;
    /**
     * Set only by the countdown task; onBackPressed finishes the ad only when this is true.
     */
    public boolean closeButtonShown = false; 

    @Override
    public final void execute(FlowContext context, ComponentCallback callback, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] start");
            sceneParams = config;
            this.flowContext = context;
            this.callback = callback;
            this.config = config;

            // An activity already set on this instance is kept; the context is consulted only when
            // none is set.
            if (activity == null) {
                activity = (AdActivity) context.get("activity");
            }
            // Unboxing cast: a missing "broadcast_id" throws NullPointerException here, which the
            // catch reports as 30102.
            broadcastId = (long)context.get("broadcast_id");

            // The listener first receives 30105, then the thrown exception reaches the catch,
            // which sends onShowError again with 30102.
            if (activity == null) {
                try {
                    flowContext.eventListener.notifyEvent("onShowError", ComponentError.create(30105));
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] Missing Activity: " + e);
                }
                throw new Exception("AdActivity not found or already destroyed");
            }

            // Gives the activity a reference back to this component before any views are built.
            activity.viewComponent = this;
            // The receiver is created and registered once per instance; onDestroyed unregisters it
            // and clears the field.
            if (lifecycleReceiver == null) {
                lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                lifecycleReceiver.register(lifecycleReceiver, activity.getApplicationContext());
            }

            ViewGroup rootView = activity.contentLayout;
            // Removes whatever an earlier step put in the activity, so the banner layout is the
            // only content.
            rootView.removeAllViews();

            // The null check below throws with the exact message that the catch maps to error
            // 30106.
            adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                throw new RuntimeException("adResponse is null");
            }

            View adView = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_fullscreen_banner_vertical, null);

            // For HTML ads, 1 means portrait, 2 means landscape, and any other value, such as 0,
            // falls back to portrait. MRAID ads skip this because the MRAID view supplies its own
            // orientation further down.
            int ort= adResponse.getOrt();
            if (!adResponse.isMraid()) {
                if (ort == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (ort == 2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // Runs before the layout is attached. It finds and hides the close button, but only
            // when a "view_control" provider exists. Without one, closeButton stays null and the
            // countdown task below does nothing.
            registerControlView(adView);
            rootView.addView(adView);
            webContainer = adView.findViewById(ResourceIds.id.layout_webview_container);
            safetyImage = adView.findViewById(ResourceIds.id.img_safety);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " interstitial banner isMraid=" + adResponse.isMraid());

            // Records the starting orientation so the first onConfigurationChanged can tell
            // whether it actually rotated.
            orientation = activity.getResources().getConfiguration().orientation;

            if(adResponse.isMraid()){
                // The MRAID view is built with the application context, then given the activity
                // and this listener before it loads, so its callbacks reach this component.
                MraidAdView mraidAdView = new MraidAdView(AppContextHolder.getInstance().getContext(),adResponse);
                mraidAdView.setContext(activity);
                mraidAdView.setAdViewListener(this);
                mraidAdView.load(context);
                webContainer.addView(mraidAdView.getAdView());
                this.adView = mraidAdView;
                // Applied here and again in onAdLoaded, because the MRAID view's requested
                // orientation can be read before and after loading.
                activity.setRequestedOrientation(mraidAdView.getRequestedOrientation());
            }else{
                // BannerAd2 takes the container in its constructor, so unlike the MRAID branch it
                // adds its own view.
                BannerAd2 adModel = new BannerAd2(webContainer,adResponse);
                this.adView = adModel;
                adModel.listener = this;
                adModel.load(context);
            }

            // A countdown of 5 posts the task with a 5000 ms delay; 0 shows the button on the next
            // loop pass.
            countdown = adResponse.getCountdown();
            // Show the close button once the ad's countdown has elapsed
            mainHandler.postDelayed(() -> {
                if (closeButton != null) {
                    closeButtonShown = true;
                    closeButton.setVisibility(View.VISIBLE);
                    TrackManager.getInstance().track(new TrackEventData(flowContext, "close_button_show"));
                }
            }, countdown * 1000L);

        } catch (Exception e) {
            // Cancels the countdown task first, so a button on a finishing activity is never
            // revealed. Exceptions raised while reporting are swallowed.
            try {
                mainHandler.removeCallbacksAndMessages(null);
                if (activity != null) activity.finish();

                // Only the "adResponse is null" message maps to 30106; every other failure, such
                // as a layout or cast error, becomes 30102.
                int errCode = ("adResponse is null".equals(e.getMessage())) ? 30106 : 30102;
                flowContext.eventListener.notifyEvent("onShowError", ComponentError.create(errCode));

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to play template", e);
                // The flow callback always gets 30102 with the exception message, even when the
                // listener was sent 30106.
                handleResult(callback, false, ComponentError.createCustomInternalMsg(30102, "templateBannerPlayComponent failed to play " + e.getMessage()), context);
            } catch (Exception ignored) {}
        }
    }

    public final void onAdExpanded() {

    }

    public final void onAdCollapsed() {

    }

    @Override
    public final void onPageStarted() {
        try {
            loadStartTime = SystemClock.elapsedRealtime();
            TrackManager.getInstance().track(new TrackEventData(flowContext, "web_load_start")
                    .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                    .putData("start_time", loadStartTime));
            TrackingApiProvider.callApi("trackAdLoad", flowContext, null);
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  onLoadStart Failed: ", e));
        }
    }

    @Override
    public final void onAdLoaded() {
        try {
            if (activity != null &&  adView != null && adView instanceof MraidAdView){
                activity.setRequestedOrientation(((MraidAdView) adView).getRequestedOrientation());
            }

            TrackManager.getInstance().track(new TrackEventData(flowContext, "web_load_success")
                    .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                    .putData("duration", SystemClock.elapsedRealtime() - loadStartTime));
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  callbackAdLoad Failed: ", e));
        }
        // Logged outside the try, so it appears even when tracking failed.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] callbackAdLoad");
    }

    @Override
    public final void onDestroyed() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] onDestroy ");
        try {
            mainHandler.removeCallbacksAndMessages(null);
            if (adView != null) adView.destroy();
            if (lifecycleReceiver != null) {
                lifecycleReceiver.unregister(lifecycleReceiver);
                lifecycleReceiver = null;
            }
            if (activity != null) activity.contentLayout.removeAllViews();
            activity = null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  onDestroyed Failed: ", e));
        }
    }

    @Override
    public final void onAdShow() {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] callbackAdShow");
            TrackManager.getInstance().track(new TrackEventData(flowContext, "web_ad_show"));
            if (callback != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] callback by onActivityResumed!");
                ComponentCallback c = callback;
                ComponentEvent event = new ComponentEvent();
                event.name = "banner_show";
                event.params.put("config",config);
                c.execute(event);
                // The page is on screen: the ad is shown.
                flowContext.eventListener.notifyEvent("onAdShow", null);
            }

            // Handing the ad's WebView to ActivityUtils ties it to this flow context.
            WebView w = adView.getWebView();
            ActivityUtils.registerWebView(flowContext,w);
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  callbackAdShow Failed: ", e));
        }

    }

    @Override
    public final void onAdsStartClicked() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] onAdsStartClicked");
    }

    public final void onAdClosed() {

    }

    /**
     * Passes the current activity to the ad view; nothing happens if no ad view was built.
     */
    public final void onBindActivity() {
        if (adView != null) adView.bindActivity(activity);
    }

    @Override
    public final boolean onBackPressed() {
        try {
            if (closeButtonShown) {
                TrackManager.getInstance().track(new TrackEventData(flowContext, "close")
                        .putData("close_type", "back_press")
                        .putData("is_rewarded", false));
                if (callback != null) {
                    ActivityUtils.finishAd(flowContext);
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  handleBackPressed Failed: ", e));
            return true;
        }
    }

    /**
     * A failing listener does not stop the "click_start" event, which sits outside the try and is
     * stamped with wall-clock milliseconds.
     */
    public final void sendAdClick() {
        try {
            flowContext.eventListener.notifyEvent("adClick", null);
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent] Failed send ad click: ", e));
        }
        TrackManager.getInstance().track(new TrackEventData(flowContext, "click_start").putData("click_start_time", System.currentTimeMillis()));
    }

    @Override
    public final void onCheckedAuto(String s) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent]  onCheckedAuto url: " + s);
        TrackManager.getInstance().track(new TrackEventData(flowContext, "web_auto")
                .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                .putData("auto_url", s));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            if (orientation != newConfig.orientation) {
                if (adView != null) adView.refreshLayout(activity);
                orientation = newConfig.orientation;
            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  onConfigurationChanged Failed: ", e));
        }
    }

    @Override
    public final void onAdClick(String s) {
        try {
            sendAdClick();
            if (callback != null) {
                ComponentCallback c = callback;
                ComponentEvent evt = new ComponentEvent();
                evt.name = "template_click";
                evt.params.put("config",config);
                evt.params.put("clickUrl",s);

                // Null values are ignored. A ClickResult becomes a "click" event, an
                // ApiTrackingResponse becomes "track_click" with its status and URL, and any other
                // type is ignored.
                evt.callback = new com.vallania.sdk.flow.model.ComponentCallback() {
                    @Override
                    public final void onEvent(String key, Object value) {
                        if (value != null) {
                            try {
                                if (value instanceof ClickResult) {
                                    ClickResult clickResult = (ClickResult) value;
                                    TrackManager.getInstance().track(new TrackEventData(flowContext, "click")
                                            .putData("click_url", clickResult.clickUrl));
                                } else if (value instanceof ApiTrackingResponse) {
                                    ApiTrackingResponse apiTrackingResponse = (ApiTrackingResponse) value;
                                    boolean sucTrack = apiTrackingResponse.success;
                                    String trackUrl = apiTrackingResponse.trackUrl;
                                    TrackManager.getInstance().track(new TrackEventData(flowContext, "track_click")
                                            .putData("tracking_status", sucTrack)
                                            .putData("track_url", trackUrl));
                                }
                            } catch (Exception e) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  trackingClickFinal Failed: ", e));
                            }
                        }
                    }
                };
                c.execute(evt);
            }
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent]  callbackAdClick Failed: ", e));
        }
    }

    /**
     * Replaces the ad with a fallback: it destroys the ad view, hides the web container, shows the
     * fallback image, and shows the close button at once, whatever the countdown. onShowError is
     * sent only when the ad was not yet showing.
     */
    public final void failedHandler(ComponentError err, boolean adIsShowing) {
        try {
            if (!adIsShowing) {
                flowContext.eventListener.notifyEvent("onShowError", err);
            }

            if (adView != null) adView.destroy();
            if (webContainer != null) webContainer.setVisibility(View.GONE);
            if (safetyImage != null) {
                safetyImage.setVisibility(View.VISIBLE);
                safetyImage.setImageResource(ResourceIds.mipmap.endcard_img);
            }
            if (closeButton != null){
                closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent] failedHandler failed, e:", e));
        }
    }

    @Override
    public final void onReceivedError(boolean isMainFrame, String desc, String url, int errorCode) {
        String msg = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", isMainFrame, errorCode, desc, url);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent]  onWebViewReceivedError msg: " + msg);
        TrackManager.getInstance().track(new TrackEventData(flowContext, "webview_received_error")
                .putData("is_main_frame", isMainFrame)
                .putData("error_code", errorCode)
                .putData("describe", desc)
                .putData("webview_url", url));
    }

    /**
     * Hides the count and volume frames in the inflated layout. With a view_control provider, it
     * initialises the provider from AdFlowConfig, makes this component its click listener, and
     * registers the close button as "closeView", the tag onViewClick matches. The button starts
     * hidden.
     */
    public final void registerControlView(View adView) {
        try {
            adView.findViewById(ResourceIds.id.count_fra).setVisibility(View.GONE);
            adView.findViewById(ResourceIds.id.volume_fra).setVisibility(View.GONE);
            if (flowContext != null) {
                ViewControlApiProvider p = (ViewControlApiProvider)flowContext.get("view_control");
                if (p != null) {
                    p.execute("init",AdFlowConfig.getInstance().getViewControlConfig(), null, null, false, null);
                    p.execute("setClickListener",this, null, null, false, null);

                    closeButton = adView.findViewById(ResourceIds.id.ad_close);
                    p.registerView("closeView","closeView",closeButton);
                    closeButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent] registerControlView Failed: ", e));
        }
    }

    @Override
    public final void onViewClick(View v, float x, float y) {
        if (v != null && v.getTag() != null) {
            try {
                String tag = String.valueOf(v.getTag());
                if ("closeView".equals(tag)) {
                    ComponentCallback callback = this.callback;
                    if (callback != null) {
                        ActivityUtils.finishAd(flowContext);
                    }
                    TrackManager.getInstance().track(new TrackEventData(flowContext, "close")
                            .putData("close_type", "button_click")
                            .putData("is_rewarded", false));
                }
            }catch (Exception e){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent] onViewClick Failed: ", e));
            }
        }
    }

    @Override
    public final void onPageFinished(String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] onPageFinished ");
        TrackManager.getInstance().track(new TrackEventData(flowContext, "web_page_finished")
                .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                .putData("webview_url", url));
    }

    @Override
    public final void onRenderGone(RenderProcessGoneDetail detail, boolean adIsShowing) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] onRenderProcessGone isCrash: " + detail.didCrash());
        }
        failedHandler(new ComponentError(40001), adIsShowing);
        String status = "unknown";
        if (detail != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            status = detail.didCrash() ? "crash" : "system";
        }
        TrackManager.getInstance().track(new TrackEventData(flowContext, "web_render_gone")
                .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                .putData("status", status)
                .putData("ad_is_showing", false));
    }

    @Override
    public final void onComponentError(ComponentError componentError, boolean adIsShowing) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] callbackAdShowFailed error=" + componentError.toString() + ", isShowing=" + adIsShowing);
            failedHandler(componentError, adIsShowing);

            if (adResponse != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] callbackAdShowFailed templateUrl=" + adResponse.getTemplateUrl());
                
                TrackManager.getInstance().track(new TrackEventData(flowContext, "web_native_safety")
                        .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html"));

                TrackManager.getInstance().track(new TrackEventData(flowContext, "web_load_failed")
                        .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                        .putData("duration", SystemClock.elapsedRealtime() - loadStartTime));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplateBannerComponent] callbackAdShowFailed failed, e:",e));
        }
    }

    /**
     * Same relayout as on rotation, triggered from outside without an orientation check.
     */
    public final void onRefreshLayout() {
        if (adView != null) adView.refreshLayout(activity);
    }

    @Override
    public final void onReceivedHttpError(boolean isMainFrame, String desc, String url, int errorCode) {
        String msg = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", isMainFrame, errorCode, desc, url);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent]  onWebViewReceivedHttpError msg: " + msg);
        TrackManager.getInstance().track(new TrackEventData(flowContext, "webview_received_http_error")
                .putData("is_main_frame", isMainFrame)
                .putData("error_code", errorCode)
                .putData("describe", desc)
                .putData("webview_url", url));
    }

    @Override
    public final void onReceivedSslError(int errorCode, String desc, String url) {
        String msg = String.format(Locale.getDefault(), "primaryError:%d, certificate:%s, url:%s", errorCode, desc, url);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent]  onWebViewReceivedSSLError msg: " + msg);
        TrackManager.getInstance().track(new TrackEventData(flowContext, "webview_received_ssl_error")
                .putData("error_code", errorCode)
                .putData("describe", desc)
                .putData("webview_url", url));
    }

    // The web view's other events need nothing from this component.
    @Override public final void onLoadError(int what, String message, String description) {}
    @Override public final void onRedirect(String url) {}
    @Override public final void onAdEvent(boolean isVideo, String videoUrl, String metrics, int maxCost) {}
    @Override public final void onMessage(String message) {}
    @Override public final void onAdStatus(boolean status, String message, String summary, int reportDuration) {}
    @Override public final void onPageUrl(String url) {}
    @Override public final void onReady() {}
    @Override public final void onAdClicked() {}
    @Override public final void onUrlChanged(String url) {}

    @Override
    public final void onLoadFinished() {
        onAdLoaded();
    }

    /** The page has rendered: the ad is shown. */
    @Override
    public final void onRenderFinished() {
        onAdShow();
    }

    /** A navigation of the page is the user's click. */
    @Override
    public final void onUrlLoading(String url) {
        onAdClick(url);
    }
    /**
     * Lifecycle notifications need no work here; teardown happens in onDestroyed.
     */
    @Override public final void onCreated() {}
    @Override public final void onStarted() {}
    @Override public final void onResumed() {}
    @Override public final void onPaused() {}
    @Override public final void onStopped() {}
}
