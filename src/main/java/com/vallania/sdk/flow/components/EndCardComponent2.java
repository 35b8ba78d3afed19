/*
 * Renders an end card for an ad into the hosting activity's content layout and runs a countdown
 * that reveals the close button. execute takes the activity, ad and broadcast id from the
 * FlowContext, inflates a portrait or landscape layout based on the ad's orientation, then sets up
 * the disclaimer, the end-card show event, impression tracking, the control views, the countdown
 * and finally the card's text and icon. Close, back and click paths report through trackClick and
 * trackClose, and the close paths end the component with callback.onComplete. mainHandler and
 * countdownTask are shared state: releaseResources clears both, and the countdown stops posting
 * itself once mainHandler is null.
 */
package com.vallania.sdk.flow.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.common.pop.DisclaimerPopup;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Disclaimer;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.callback.ImageLoadCallback;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as the "endcard2_display" scene component. It receives view-control clicks through
 * onViewClick and activity lifecycle broadcasts through the receiver it registers in execute.
 */
@SceneComponent("endcard2_display")
public class EndCardComponent2 extends BaseViewComponent implements ViewControlApiProvider.ViewControlClickListener, AdActivityLifecycleReceiver.Listener{
  /**
   * Taken from the flow context under "activity" in execute. A missing activity aborts execute
   * with error 30102.
   */
  public AdActivity activity;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public JSONObject config;
    public ComponentCallback callback;
    public FlowContext flowContext;
    /**
     * Stays -1 until execute reads "broadcast_id". It keys the lifecycle receiver.
     */
    public long broadcastId = -1;
    /**
     * Seeded from the ad's countdown and decremented once per tick. The close button appears when
     * it drops below zero.
     */
    public int countdownSeconds;
    public Handler mainHandler;
    public Runnable countdownTask;
    public DisclaimerPopup disclaimerPopup;
    /**
     * Set only by the countdown. onBackPressed closes the card only after this is true.
     */
    public boolean countdownFinished = false;
    /**
     * Found in registerControlView and made visible by the countdown. It stays null if the layout
     * lacks it, and the countdown skips it in that case.
     */
    public View closeButton;

    @Override
    public final void onCreated() {
    }

    @Override
    public final void onStarted() {
    }

    /**
     * Shows the disclaimer popup, or dismisses it if it is already showing
     */
    public final void showDisclaimerPopup(AdResponse ad, View adView) {
        // Toggles the popup: a second tap on the menu dismisses the popup that is showing, and any
        // other tap builds a fresh one anchored to adView. Errors are swallowed.
        Context context = adView.getContext();
        Disclaimer disclaimer = ad.getDisclaimer();
        try {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            } else {
                disclaimerPopup = new DisclaimerPopup(context, disclaimer);
                disclaimerPopup.show(adView);
            }
        } catch (Exception e) {
        }
    }

    public final void registerControlView(final View adView) {
        try {
            // The view-control provider is optional. Without it, only the close button is wired.
            if (flowContext != null && flowContext.get("view_control")!=null) {
                ViewControlApiProvider api = (ViewControlApiProvider) flowContext.get("view_control");
                // init must run before the listener and views are registered.
                api.execute("init", AdFlowConfig.getInstance().getViewControlConfig(), null,
                        null,false, result -> {
                        });
                // Registers this component so that clicks on registered views reach onViewClick.
                api.execute("setClickListener", this, null,
                        null,false, null);
                // The name "brandView" matches the case handled in onViewClick.
                api.registerView("brandView", "brandView", adView.findViewById(ResourceIds.id.ed_ad_icon));
            }
            // Looked up whether or not view control exists. If the id is missing,
            // setOnClickListener throws, and the exception is caught and logged below.
            closeButton = adView.findViewById(ResourceIds.id.ad_close);
            // Close order: close and click tracking first, then the handler is released, then the
            // flow is told the component is done.
            closeButton.setOnClickListener(v -> {
                trackClose("button_click");
                trackClick("endcard2_close");
                releaseResources();
                if (callback != null) callback.onComplete();
            });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] registerControlView Failed: " + e);
        }
    }

    /**
     * event tracking:
     * 1. endcard2_close
     * 2. endcard2_click
     * 3. maticoo_choice_click
     */
    public final void trackClick(String trackingElement) {
        // A null trackingElement throws here, and the exception is caught and logged below.
        try {
            // A choice click is sent without a result callback, so it produces no "click" track
            // event.
            if(trackingElement.equals("maticoo_choice_click")) {
                if(callback!=null){
                    ComponentEvent event = new ComponentEvent();
                    event.name = trackingElement;
                    event.params.put("config", this.config);
                    callback.execute(event);
                }
            }else {
                if(callback!=null){
                    ComponentEvent event = new ComponentEvent();
                    event.name = trackingElement;
                    event.params.put("config", this.config);
                    // For other elements, the executor may report back a ClickResult, whose
                    // click_url is then tracked as a "click" event. Any other data is ignored.
                    event.callback = new com.vallania.sdk.flow.model.ComponentCallback() {
                        @Override
                        public void onEvent(String eventType, Object data) {
                            try {
                                if (data != null && data instanceof ClickResult) {
                                    ClickResult result = (ClickResult) data;
                                    TrackEventData trackEvent = new TrackEventData(flowContext, "click")
                                            .putData("click_url", result.clickUrl);
                                    TrackManager.getInstance().track(trackEvent);
                                }
                            } catch (Exception e) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                        "    >> [EndCardComponent2] trackingClickFinal Failed: " + e);
                            }
                        }
                    };
                    callback.execute(event);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] trackingClick Failed: " + e);
        }
    }

  @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

  @Override
    public final void onPaused() {
        // Resources are released only when the activity is really finishing, so an ordinary pause
        // keeps the countdown running.
        if (activity != null && activity.isFinishing()) {
            releaseResources();
        }
        try {
            // The popup is dismissed on every pause, whether or not the activity is finishing.
            if (disclaimerPopup != null) {
                disclaimerPopup.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStopped() {

    }

    @Override
    public final boolean onBackPressed() {
        try {
            // Back is ignored until the countdown has run out. Before that, nothing happens and
            // false is still returned.
            if (countdownFinished) {
                // close activity
                releaseResources();
                trackClose("back_press");
                // A null callback throws here, and the exception is caught and logged.
                callback.onComplete();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] handleBackPressed Failed: " + e);
        }
        return false;
    }

    @Override
    public final void onDestroyed() {
        releaseResources();
        if (lifecycleReceiver != null) {
                // Nulled after unregistering so that a later execute on this instance registers a
                // fresh receiver.
                lifecycleReceiver.unregister(lifecycleReceiver);
            lifecycleReceiver = null;
        }
    }

    @Override
    public final void onResumed() {

    }

    public final void releaseResources() {
        // Can be called more than once: after the first call, mainHandler is null and only the log
        // runs.
        if (mainHandler != null) {
            if (countdownTask != null) {
                mainHandler.removeCallbacks(countdownTask);
                countdownTask = null;
            }
            // Clears every pending message on this handler, not just the countdown.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Nulling the handler also stops a countdown run that is already in progress from posting
        // itself again.
        mainHandler = null;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "    >> [EndCardComponent2] releaseSource end!");
    }

    /**
     * send click and click time report
     */
    public final void sendAdClick() {
        try {
            // A failure to notify is only logged, and the click_start event below is still
            // tracked.
            flowContext.eventListener.notifyEvent("adClick", null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] Failed send ad click: " + e);
        }
        TrackEventData trackEvent = new TrackEventData(flowContext, "click_start")
                .putData("click_start_time", System.currentTimeMillis());
        TrackManager.getInstance().track(trackEvent);
    }

    /**
     * Add disclaimer
     */
    public final void initDisclaimer(AdResponse ad, View adView) {
        try {
            // Three gates, each ending the method early: the disclaimer setting must be 1, the ad
            // must be an interstitial video or a rewarded ad, and the ad must carry a disclaimer.
            if (SettingsHolder.instance.settings.disclaimerType != 1) {
                return;
            }
            //Only interstitial/reward videos display disclaimer
            boolean isShow = ad.isInterstitialVideoType() || ad.isRewardAdType();
            if (!isShow) {
                return;
            }
            if (ad.getDisclaimer() == null) {
                return;
            }
            View menuView = adView.findViewById(ResourceIds.id.disclaimerMenu);
            DisclaimerView clView = adView.findViewById(ResourceIds.id.disclaimerLayout);
            if (clView != null) {
                // Landscape ads (ort 2) get white disclaimer text, and all other orientations get
                // grey.
                int color = ad.getOrt() == 2 ? Color.WHITE :
                        Color.parseColor("#8C8C8C");
                String disclaimerContent = ad.getDisclaimer().content;
                clView.show(adView, disclaimerContent, ad.getDisclaimer().title, color);

            }
            // The inline disclaimer is shown even when the layout has no menu button.
            if (menuView == null) {
                return;
            }
            menuView.setVisibility(View.VISIBLE);
             menuView.setOnClickListener(v -> {
                 // The anchor is the menu view itself, since v is the clicked menu.
                 showDisclaimerPopup(ad, v);
             });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> initDisclaimer endCardComponent2 Failed: " + e);
        }
    }

    @Override
    public final void onViewClick(View v, float x, float y) {
        if (v == null) {
            return;
        }
        if (v.getTag() == null) {
            return;
        }
        try {
            // The tag is turned into a String, so tags of any type are compared by their text.
            String tag = String.valueOf(v.getTag());
            switch (tag) {
              case "brandView":
                // The ad is finished before the choice click is reported. The case then falls
                // through to default, which only breaks.
                ActivityUtils.finishAd(flowContext);
                trackClick("maticoo_choice_click");
              default:
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] onViewClick Failed: " + e);
        }
    }

    @Override
    public final void execute(FlowContext flow, ComponentCallback callback, JSONObject config) {
        try {

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardComponent2] start");
            // The same JSON is kept both as the base scene params and as config, which trackClick
            // forwards with each event.
            this.sceneParams = config;
            this.config = config;
            this.flowContext = flow;
            this.callback = callback;
            this.mainHandler = new Handler(Looper.getMainLooper());
            // A missing activity throws, and the catch below releases resources and reports error
            // 30102.
            this.activity = (AdActivity) flowContext.get("activity");
            if (this.activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }
            AdResponse ad = (AdResponse) flowContext.get("show_ad");
            this.activity.viewComponent = this;
            // A missing broadcast id makes the Long unboxing throw, which takes the same error
            // path.
            this.broadcastId = (Long) flowContext.get("broadcast_id");
            // Only one receiver is registered per instance, even if execute runs again.
            if (lifecycleReceiver == null) {
                lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                lifecycleReceiver.register(lifecycleReceiver, activity.getApplicationContext());
            }
            ViewGroup rootView = activity.contentLayout;
            // Clears any earlier scene's views before the end card is added.
            rootView.removeAllViews();
            // With no ad, nothing is inflated and neither onComplete nor an error is reported.
            if (ad != null) {
                int ort = ad.getOrt();
                countdownSeconds = ad.getCountdown();
                View adView;
                // Orientation 2 selects the landscape layout. Any other value, including 1,
                // selects portrait.
                switch (ort) {
                    case 2:
                        adView = activity.getLayoutInflater().inflate(
                                ResourceIds.layout.activity_zm_end_card2_land_scape,
                                null);
                        break;
                    case 1:
                    default:
                        adView = activity.getLayoutInflater().inflate(
                                ResourceIds.layout.activity_zm_end_card2,
                                null);
                        break;
                }
                rootView.addView(adView);
                //Add disclaimer
                initDisclaimer(ad, adView);
                try {
                    // The endCardShown flag on the activity makes onEndCardShow fire at most once
                    // per activity, even across repeated executes.
                    if (!activity.endCardShown) {
                        flowContext.put("endcard_type", 2);
                        flowContext.eventListener.notifyEvent("onEndCardShow", null);
                        activity.endCardShown = true;
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [EndCardComponent] Failed send show endcard: " + e);
                }

                TrackingApiProvider.callApi("trackEndCardImpression", flowContext, null);
                registerControlView(adView);
                // Ticks every second; once the countdown runs out the close button is shown
                countdownTask = new Runnable() {
                    @Override
                    public void run() {
                        --countdownSeconds;
                        if (countdownSeconds < 0) {
                            countdownFinished = true;
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            if (mainHandler != null) {
                                mainHandler.removeCallbacks(this);
                            }
                            // The countdown is over: it posts itself no more.
                            return;
                        }
                        if (mainHandler != null) {
                            mainHandler.postDelayed(this, 1000);
                        }
                    }
                };
                // Runs before assembleEndCardInfo, so the countdown starts even if filling the
                // card fails.
                countdownTask.run();
                assembleEndCardInfo(ad, adView);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to display endcard",
                    e);
            releaseResources();
            handleResult(callback, false,
                    ComponentError.createCustomInternalMsg(30102,
                            "Failed to display endcard2 " + e.getMessage()), flow);
        }
    }

    /**
     * track event: close:
     * close_type: button_click(Click close button), back_press(system back button)
     */
    public final void trackClose(String closeType) {
        // is_rewarded is true only when "reward_available" is Boolean true. Null or a missing flow
        // context gives false.
        Boolean rewardAvailable = null;
        if (flowContext != null) {
            rewardAvailable = (Boolean) flowContext.get("reward_available");
        }
        TrackEventData trackEvent = new TrackEventData(flowContext, "close")
                .putData("close_type", closeType).
                putData("is_rewarded", rewardAvailable != null && rewardAvailable);
        TrackManager.getInstance().track(trackEvent);
    }

    public final void assembleEndCardInfo(AdResponse ad, View adView) {
        if (adView == null) {
            return;
        }
        try {
            // Without a JSON body, the card falls back to the bundled icon and a "View More"
            // call-to-action.
            JSONObject assetObj = ad.getJsonBody();
            ImageView icon = adView.findViewById(ResourceIds.id.ed_bottom_icon_image);
            String ctatext;
            if (assetObj != null) {
                String titleStr = assetObj.optString("title");
                TextView titleV = adView.findViewById(ResourceIds.id.title);
                // An empty title or description keeps whatever text the layout already had.
                if(!TextUtils.isEmpty(titleStr)) {
                    titleV.setText(titleStr);
                }

               String  descStr = assetObj.optString("description");
                TextView descV = adView.findViewById(ResourceIds.id.description);
                if (!TextUtils.isEmpty(descStr)) {
                   descV.setText(descStr);
                }

                 String ctaStr = assetObj.optString("cta_text");
                ctatext = ctaStr;
                String fileUrl = assetObj.optString("icon_url");
                fillIcon(fileUrl,icon);
            } else {
                icon.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon);
                ctatext = "View More";
            }
            Button cta = adView.findViewById(ResourceIds.id.cta_button);
            if (cta != null) {
                // An empty cta_text keeps the button's layout text.
                if (!TextUtils.isEmpty(ctatext)) {
                    cta.setText(ctatext);
                }
            }
            View ctaView = adView.findViewById(ResourceIds.id.ctaView);
            if (ctaView != null) {
                // The call-to-action view finishes the ad after the click is sent, while the
                // container below only reports the click.
                ctaView.setOnClickListener(v -> {
                    sendAdClick();
                    ActivityUtils.finishAd(flowContext);
                    trackClick("endcard2_click");
                });
            }
            View containerView = adView.findViewById(ResourceIds.id.fra_container);
            if (containerView != null) {
                containerView.setOnClickListener(v -> {
                    sendAdClick();
                    trackClick("endcard2_click");
                });
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent2] assembleEndCardInfo Failed: " + e);
        }
    }

    public final void fillIcon(String fileUrl, ImageView container) {
            try {
                // An empty URL shows the bundled icon directly.
                if (TextUtils.isEmpty(fileUrl)) {
                    container.setVisibility(View.VISIBLE);
                    container.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon);
                } else {
                    HashMap params = new HashMap();
                    params.put("file_url", fileUrl);
                    // Otherwise the icon is downloaded through the Storage API, and the default
                    // icon resource is handed to ImageLoadCallback along with the target view.
                    ApiCallConfig apiCallConfig = new ApiCallConfig(
                            "@{Storage.downloadFile()}", true);
                    apiCallConfig.params = params;
                    ApiRegistry.INSTANCE.execute(apiCallConfig, flowContext,
                            new ImageLoadCallback(activity, container,
                                    ResourceIds.mipmap.vallania_end_card_app_icon));
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [EndCardComponent2] fillIcon Failed: " + e);
        }
    }
}
