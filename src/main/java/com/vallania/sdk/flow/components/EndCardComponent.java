/*
 * Shows an ad end card inside the ad activity taken from the flow context. execute reads the
 * activity, ad response and broadcast id from the flow context, inflates a portrait or landscape
 * layout, and fills in the disclaimer, texts and images. It then reports the impression, wires the
 * view-control and close handlers, and starts a one-second countdown on a main-thread handler that
 * reveals the close view when it runs out. Clicks and closes are sent to the executor as
 * ComponentEvent objects, and releaseResources stops the countdown. The handler, countdown,
 * countdownFinished and closeView fields are shared between the countdown runnable, the back-press
 * path and cleanup.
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
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.BaseBroadcastReceiver;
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

@SceneComponent("endcard1_display")
public class EndCardComponent extends BaseViewComponent implements ViewControlApiProvider.ViewControlClickListener, AdActivityLifecycleReceiver.Listener {
    public JSONObject config;
    public FlowContext flowContext;
    public ComponentCallback executor;
    public Handler handler;
    public Runnable countDownRunnable;
    public AdActivity context;
    /**
     * Seconds left before the close view appears; set from the ad response and decremented once
     * per countdown tick.
     */
    public int countdown;
    /**
     * Set once the countdown drops below zero; back presses are ignored until then.
     */
    public boolean countdownFinished = false;
    public View closeView;

    /**
     * Stays -1 until execute reads the id from the flow context; the lifecycle receiver is built
     * with this value.
     */
    public long broadcastId = -1;
    public AdActivityLifecycleReceiver adActivityLifecycleReceiver;
    /**
     * One popup is kept so that a second tap on the disclaimer menu can dismiss it instead of
     * opening another.
     */
    public DisclaimerPopup popupWindow;

    @Override
    public final void execute(FlowContext context, ComponentCallback executor, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardComponent] start");
            this.sceneParams = config;
            this.config = config;
            this.flowContext = context;
            this.executor = executor;
            this.handler = new Handler(Looper.getMainLooper());

            // If the stored object is not an AdActivity, the cast throws and the outer catch
            // reports error 30102.
            AdActivity activity = (AdActivity) flowContext.get("activity");
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }
            this.context = activity;

            AdResponse adResponse = (AdResponse) context.get("show_ad");

            activity.viewComponent = this;

            // Unboxing into the primitive field throws if no broadcast id is stored, which also
            // ends in the failure path below.
            broadcastId = (Long) flowContext.get("broadcast_id");
            // The receiver is created only once per component; onEndCardStop unregisters it and
            // nulls it so a later execute registers a fresh one.
            if (adActivityLifecycleReceiver == null) {
                adActivityLifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                adActivityLifecycleReceiver.register(adActivityLifecycleReceiver, activity.getApplicationContext());
            }

            ViewGroup container = activity.contentLayout;

            // The container is cleared before the null check, so a missing ad response leaves it
            // empty and returns without reporting a result or starting the countdown.
            container.removeAllViews();
            if (adResponse == null) {
                return;
            }

            countdown = adResponse.getCountdown();

            int ort = adResponse.getOrt(); // 2或视频横屏
            View rootView;

            // Only 2 selects the landscape layout; 1 and any other value use the portrait layout.
            switch (ort) {
                case 1:
                    rootView = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_end_card1, null);
                    break;

                case 2:
                    rootView = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_end_card1_land_scape, null);
                    break;

                default:
                    rootView = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_end_card1, null);
                    break;
            }
            container.addView(rootView);
            initDisclaimer(adResponse, rootView);

            try {
                // The flag lives on the activity, so onEndCardShow fires at most once per activity
                // even if execute runs again.
                if (!activity.endCardShown) {
                    this.flowContext.put("endcard_type", 1);
                    this.flowContext.eventListener.notifyEvent("onEndCardShow", null);
                    activity.endCardShown = true;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardComponent] Failed send show endcard: " + e);
            }

            TrackingApiProvider.callApi("trackEndCardImpression", context, null);

            // This must run before the countdown starts because the runnable relies on closeView,
            // which is assigned here.
            registerControlView(rootView);

            // 启动倒计时
            try {
                // The first run happens right away, so the first tick takes one second off
                // immediately: with countdown 3 the values go 2, 1, 0 at 0, 1 and 2 seconds, and
                // at 3 seconds the value reaches -1 and the close view is shown. With countdown 0
                // it finishes on the first run.
                countDownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown < 0) {
                            countdownFinished = true;
                            if (closeView != null) {
                                closeView.setVisibility(View.VISIBLE);
                            }

                            // A null handler means releaseResources already ran, so the runnable
                            // stops posting itself.
                            if (handler != null) {
                                handler.removeCallbacks(this);
                            }
                            return;
                        }
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                countDownRunnable.run();
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardComponent]  assembleCountDownRunnable Failed: " + e);
            }
            assembleEndCardInfo(adResponse, rootView);
        } catch (Exception e) {
            // Cancels any countdown already posted before the failure is reported.
            releaseResources();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to display endcard", e);
            handleResult(executor, false, ComponentError.createCustomInternalMsg(30102,
                    "Failed to display endcard " + e.getMessage()), context);
        }
    }

    // 初始化免责声明
    public final void initDisclaimer(AdResponse adResponse, View root) {
        try {
            if (SettingsHolder.instance.settings.disclaimerType == 1) {
                if (!adResponse.isInterstitialVideoType() && !adResponse.isRewardAdType()) {
                    return;
                }
                if (adResponse.getDisclaimer() == null) {
                    return;
                }
                View disclaimerMenu = root.findViewById(ResourceIds.id.disclaimerMenu);
                DisclaimerView disclaimerLayout = root.findViewById(ResourceIds.id.disclaimerLayout);
                if (disclaimerLayout != null) {
                    int ort = adResponse.getOrt();
                    // Landscape layouts get white text and the others get gray.
                    int textColor = (ort == 2) ? Color.WHITE : Color.parseColor("#8C8C8C");
                    String title = adResponse.getDisclaimer().title;
                    String content = adResponse.getDisclaimer().content;
                    disclaimerLayout.show(root, content, title, textColor);
                }
                if (disclaimerMenu == null) {
                    return;
                }
                disclaimerMenu.setVisibility(View.VISIBLE);
                // Each tap toggles the popup: the first opens it, the second dismisses it, and the
                // third opens a new one.
                disclaimerMenu.setOnClickListener(v -> showDisclaimerPopup(adResponse, v));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> initDisclaimer endCardComponent Failed: ", e));
        }
    }

    public final void showDisclaimerPopup(AdResponse adResponse, View v) {
        Context context = v.getContext();
        // The disclaimer is read outside the try block, so a failure here is not swallowed by the
        // ignored catch.
        Disclaimer disclaimer = adResponse.getDisclaimer();
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            popupWindow = new DisclaimerPopup(context, disclaimer);
            popupWindow.show(v);
        } catch (Exception ignored) {
        }
    }

    public final void registerControlView(View cv) {
        try {
            // Runs only when the flow context holds a view-control provider; the component
            // registers itself as its click listener so onViewClick receives brand-view taps.
            if (flowContext != null && flowContext.get("view_control") != null) {
                ViewControlApiProvider control = (ViewControlApiProvider) flowContext.get("view_control");

                try {
                    control.execute("init", AdFlowConfig.getInstance().getViewControlConfig(), null, null, false, null);
                    control.execute("setClickListener", this, null, null, false, null);

                    View brandView = cv.findViewById(ResourceIds.id.ed_ad_icon);
                    control.registerView("brandView", "brandView", brandView);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] registerControlView Failed: ", e));
                    // Returning here skips the close-button wiring below, which leaves closeView
                    // null, so the countdown finishes without revealing a close control.
                    return;
                }
            }

            closeView = cv.findViewById(ResourceIds.id.ad_close);
            // A missing close view throws a NullPointerException, which the outer catch logs.
            closeView.setOnClickListener(this::onCloseClick);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] registerControlView Failed: ", e));
        }
    }

    /**
     * Unlike the back press, this path does not check countdownFinished, because visibility of the
     * close view is what gates the tap. It tracks the close, sends endcard_close, completes the
     * executor and then stops the countdown.
     */
    public final void onCloseClick(View v) {
        trackClose("button_click");

        if (executor != null) {
            ComponentEvent event = new ComponentEvent();
            event.name = "endcard_close";
            event.params.put("config", config);
            executor.execute(event);
            executor.onComplete();
        }

        releaseResources();
    }

    public final void trackClose(String closeType) {
        // is_rewarded is true only when reward_available holds Boolean.TRUE; a missing value, a
        // null context or FALSE all record false.
        Boolean rewardAvailable = flowContext != null ? (Boolean) flowContext.get("reward_available") : null;
        TrackManager.getInstance().track(new TrackEventData(flowContext, "close")
                .putData("close_type", closeType)
                .putData("is_rewarded", rewardAvailable != null && rewardAvailable)
        );
    }

    /**
     * Returns false in every case; cleanup, close tracking and completion happen only after the
     * countdown has finished.
     */
    @Override
    public final boolean onBackPressed() {
        try {
            if (countdownFinished) {
                releaseResources();
                trackClose("back_press");
                executor.onComplete();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] handleBackPressed Failed: ", e));
        }

        return false;
    }

    @Override
    public final void onDestroyed() {
        // Resources are released only when the activity is really finishing, while an open
        // disclaimer popup is dismissed on every destroy.
        if (context != null && context.isFinishing()) {
            releaseResources();
        }
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public final void onEndCardStop() {
        releaseResources();
        BaseBroadcastReceiver receiver = adActivityLifecycleReceiver;
        if (receiver != null) {
            receiver.unregister(receiver);
            adActivityLifecycleReceiver = null;
        }
    }

    /**
     * Removing the named runnable and then every message leaves nothing pending on the handler,
     * and nulling the handler stops a tick that is already running from reposting. Repeated calls
     * only log.
     */
    public final void releaseResources() {
        try {
            if (handler != null) {
                if (countDownRunnable != null) {
                    handler.removeCallbacks(countDownRunnable);
                    countDownRunnable = null;
                }
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardComponent] releaseSource end!");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] releaseSource failed:", e));
        }
    }

    /**
     * These empty lifecycle overrides, through onConfigurationChanged, do nothing; cleanup happens
     * in onDestroyed, onEndCardStop and the close paths.
     */
    @Override
    public final void onCreated() {

    }

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onPaused() {

    }

    @Override
    public final void onResumed() {

    }

    @Override
    public final void onStopped() {

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public final void onViewClick(View view, float xInView, float yInView) {
        // Only a view tagged brandView is handled: it finishes the ad and then sends the brand
        // click event, which has no click-result callback. Other tags are ignored.
        if (view != null && view.getTag() != null) {
            try {
                String tag = String.valueOf(view.getTag());
                if (tag.equals("brandView")) {
                    ActivityUtils.finishAd(flowContext);
                    trackClick("maticoo_choice_click");
                    return;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] onViewClick Failed: ", e));
            }
        }
    }

    public final void assembleEndCardInfo(AdResponse adResponse, View rootView) {
        try {
            if (rootView == null) {
                return;
            }
            JSONObject jsonBody = adResponse.getJsonBody();
            // The default applies only when the JSON body is null; otherwise optString returns an
            // empty string for a missing cta_text, and the button keeps its layout text.
            String ctaText = "View More";
            ImageView ed_ad_icon = rootView.findViewById(ResourceIds.id.ed_bottom_icon_image);
            if (jsonBody != null) {
                String title = jsonBody.optString("title");
                TextView titleText = rootView.findViewById(ResourceIds.id.title);
                // Empty title or description values keep whatever text the layout already has.
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }

                String description = jsonBody.optString("description");
                TextView descriptionText = rootView.findViewById(ResourceIds.id.description);
                if (!TextUtils.isEmpty(description)) {
                    descriptionText.setText(description);
                }

                ctaText = jsonBody.optString("cta_text");

                String icon = jsonBody.optString("icon_url");
                fillIcon(icon, ed_ad_icon);

                ImageView endCard = rootView.findViewById(ResourceIds.id.endcard_container_img);
                // A tap on the end-card image tracks the click but does not finish the ad, unlike
                // the CTA view below. With no JSON body this image gets no listener at all.
                endCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackAdClick();
                        trackClick("endcard_click");
                    }
                });
                String image = jsonBody.optString("image_url");
                fillImage(image, endCard);
            } else {
                // Without a JSON body only the default icon is set; the title, description and
                // image stay as inflated.
                ed_ad_icon.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon_b);
            }

            // 点击按钮
            View ctaView = rootView.findViewById(ResourceIds.id.ctaView);
            if (ctaView != null) {
                ctaView.setOnClickListener(v -> {
                    trackAdClick();
                    trackClick("endcard_click");
                    ActivityUtils.finishAd(flowContext);
                });
            }

            Button cta_button = rootView.findViewById(ResourceIds.id.cta_button);
            if (cta_button != null && !TextUtils.isEmpty(ctaText)) {
                cta_button.setText(ctaText);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] assembleEndCardInfo Failed: ", e));
        }
    }

    public final void trackAdClick() {
        try {
            // A failed event notification is logged, and click_start is still tracked with the
            // current time.
            flowContext.eventListener.notifyEvent("adClick", null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] Failed send ad click: ", e));
        }

        TrackManager.getInstance().track(new TrackEventData(flowContext, "click_start")
                .putData("click_start_time", System.currentTimeMillis())
        );
    }

    public final void trackClick(String type) {
        try {
            if (type.equals("maticoo_choice_click")) {
                if (executor != null) {
                    ComponentEvent event = new ComponentEvent();
                    event.name = type;
                    event.params.put("config", config);
                    executor.execute(event);
                }
            } else {
                if (executor != null) {
                    ComponentEvent event = new ComponentEvent();
                    event.name = type;
                    event.params.put("config", config);

                    // This is the model-package ComponentCallback, not the executor type imported
                    // above. When the executor reports back, its object is passed on for click-URL
                    // tracking.
                    event.callback = new com.vallania.sdk.flow.model.ComponentCallback() {
                        @Override
                        public void onEvent(String callback, Object obj) {
                            trackingClickFinal(obj);
                        }
                    };
                    executor.execute(event);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] trackingClick Failed: ", e));
        }
    }

    private void trackingClickFinal(Object obj) {
        try {
            // Only a ClickResult produces a click event with its URL; null and any other type are
            // ignored.
            if (obj == null) {
                return;
            }
            if (obj instanceof ClickResult) {
                ClickResult result = (ClickResult) obj;
                TrackManager.getInstance().track(new TrackEventData(flowContext, "click")
                        .putData("click_url", result.clickUrl)
                );
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] trackingClickFinal Failed: ", e));
        }
    }

    public final void fillIcon(String icon, ImageView img) {
        try {
            // An empty or null URL shows the bundled icon and forces the view visible without any
            // download.
            if (TextUtils.isEmpty(icon)) {
                img.setVisibility(View.VISIBLE);
                img.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon_b);
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("file_url", icon);
            ApiCallConfig config = new ApiCallConfig("@{Storage.downloadFile()}", true);
            config.params = params;

            // The download goes through the registered Storage.downloadFile API with the URL under
            // file_url, and ImageLoadCallback is given the same bundled icon as its fallback.
            ApiRegistry.INSTANCE.execute(config, flowContext,
                    new ImageLoadCallback(context, img, ResourceIds.mipmap.vallania_end_card_app_icon_b));

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] fillIcon Failed: ", e));
        }
    }

    public final void fillImage(String image, ImageView imgView) {
        try {
            // Same flow as fillIcon, but an empty URL uses the bundled end-card image and the
            // view's visibility is left as is.
            if (TextUtils.isEmpty(image)) {
                imgView.setImageResource(ResourceIds.mipmap.endcard_img);
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("file_url", image);
            ApiCallConfig config = new ApiCallConfig("@{Storage.downloadFile()}", true);
            config.params = params;

            ApiRegistry.INSTANCE.execute(config, flowContext,
                    new ImageLoadCallback(context, imgView, ResourceIds.mipmap.endcard_img));

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [EndCardComponent] fillImage Failed: ", e));
        }
    }
}
