/*
 * Passes a session's events to its controller on the main thread, through session.onMain.
 * notifyEvent maps lifecycle names to controller calls. execute handles component events: clicks,
 * the ad choices icon, video player control and the first frame. finish reports the session's end.
 * A click resolves a URL, opens it through a UrlHandler and sends the click trackers through
 * TrackingApiProvider; each of these two outcomes goes back to the event's callback. Each method
 * reads session.flowContext before it posts, so the posted work uses the context that was current
 * when the event arrived.
 */
package com.vallania.sdk.flow;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.BrowserRedirectRule;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.UrlHandler;
import com.vallania.sdk.base.common.UrlHandlerBuilder;
import com.vallania.sdk.base.common.UrlListener;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.context.CustomEventHandler;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A session's events: those raised for its controller, those a shown ad raises (a click opens the
 * click URL and sends its trackers; the ad choices icon opens the privacy page) and its end.
 */
final class FlowEvents implements AdEventListener, CustomEventHandler {
    private final AdFlowSession session;

    FlowEvents(AdFlowSession session) {
        this.session = session;
    }

    @Override
    public void notifyEvent(String event, Object data) {
        // The context is read here, not inside the task, so the controller gets the context as it
        // was when the event came in, even if the task runs later.
        FlowContext ctx = session.flowContext;
        session.onMain(() -> {
            switch (event) {
                case "onAdShow":
                    session.controller.onAdShow(ctx);
                    break;
                case "onAdClose":
                    session.controller.onAdClose(ctx);
                    break;
                case "onShowError":
                    // A show error whose payload is not a ComponentError falls back to a
                    // ComponentError built from code 30102.
                    session.controller.onShowError(data instanceof ComponentError ? (ComponentError) data
                            : ComponentError.create(30102), ctx);
                    break;
                case "adClick":
                    session.controller.onAdClick();
                    break;
                case "onLeaveApp":
                    session.controller.onLeaveApp(ctx);
                    break;
                // Any other name, such as a custom event, goes to onAdEvent with its data
                // unchanged.
                default:
                    session.controller.onAdEvent(event, data);
                    break;
            }
        });
    }

    /** Banner controllers keep no queued sessions, so the current sessions are none. */
    @Override
    public void handleEvent(Map<String, Object> event) {
        Object callback = event.get("custom_params");
        // Only the current-sessions query is answered, and only when its params carry an
        // ApiResultCallback; other custom events are ignored.
        if ("custom_obtain_current_ad_sessions".equals(event.get("custom_event")) && callback instanceof ApiResultCallback) {
            ((ApiResultCallback) callback).onResult(new ArrayList<AdResponse>());
        }
    }

    void execute(ComponentEvent event) {
        FlowContext ctx = session.flowContext;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [FlowEvents] event " + event.name);
        // The three click names share this path. The event's own clickUrl is preferred; the shown
        // ad's clickUrl is used only when that one is empty.
        if ("template_click".equals(event.name) || "endcard_click".equals(event.name) || "endcard2_click".equals(event.name)) {
            AdResponse ad = (AdResponse) ctx.get("show_ad");
            String clickUrl = (String) event.params.get("clickUrl");
            if (TextUtils.isEmpty(clickUrl) && ad != null) {
                clickUrl = ad.clickUrl;
            }
            // The click bookkeeping runs first. The URL is then opened on the main thread, so the
            // opening may finish after this method returns.
            ActivityUtils.onAdClick(ctx);
            openUrl(clickUrl, event);
            // The trackers are sent apart from the URL handling. Their outcome reaches the event
            // callback as "track_click", separate from the "click" result that openUrl reports.
            TrackingApiProvider.callApi("trackClick", ctx, result -> {
                if (event.callback != null) event.callback.onEvent("track_click", result);
            });
        } else if ("maticoo_choice_click".equals(event.name)) {
            // The ad choices click passes no event, so the outcome of opening its URL is reported
            // to nobody.
            openUrl(CommonConstants.VALLANIA_URL, null);
        } else if ("prepare_player".equals(event.name)) {
            // Each player event maps to an action of the "VideoPlayer" provider. release_player
            // becomes "release"; the other actions keep their names.
            video("prepare_player", event.params.get("playerParams"));
        } else if ("release_player".equals(event.name)) {
            video("release", null);
        } else if ("video_mute".equals(event.name)) {
            video("video_mute", event.params.get("isMute"));
        } else if ("first_frame".equals(event.name)) {
            // The full-screen ad's impression: its first video frame (or its activity resuming).
            notifyEvent("onAdShow", null);
        }
    }

    /**
     * Posted to the main thread because the provider creates views and attaches them. No ad model
     * and no result callback are passed.
     */
    void video(String action, Object param) {
        FlowContext ctx = session.flowContext;
        session.onMain(() -> ApiRegistry.INSTANCE.getProvider("VideoPlayer").execute(action, param, null, ctx, false, null));
    }

    /**
     * Builds a handler with these three rules, added in this order, and an empty params map. Its
     * listener turns either outcome into a "click" ClickResult on the event's callback; a null
     * event, or an event with no callback, silences both.
     */
    void openUrl(String url, ComponentEvent event) {
        Context context = AppContextHolder.getInstance().getContext();
        UrlHandlerBuilder builder = new UrlHandlerBuilder();
        builder.handlers.add(BrowserRedirectRule.IGNORE_ABOUT_SCHEME);
        builder.handlers.add(BrowserRedirectRule.HANDLE_MATICOO_SCHEME);
        builder.handlers.add(BrowserRedirectRule.OPEN_NATIVE_BROWSER);
        builder.params = new HashMap();
        builder.callback = new UrlListener() {
            @Override
            public void onHandled(String handledUrl, BrowserRedirectRule rule) {
                if (event != null && event.callback != null) {
                    // The flag is true only when the OPEN_NATIVE_BROWSER rule handled the URL.
                    event.callback.onEvent("click", new ClickResult(handledUrl, rule == BrowserRedirectRule.OPEN_NATIVE_BROWSER));
                }
            }

            @Override
            public void onFallback(String fallbackUrl, BrowserRedirectRule rule) {
                if (event != null && event.callback != null) {
                    // A fallback always reports false, whichever rule fell back.
                    event.callback.onEvent("click", new ClickResult(fallbackUrl, false));
                }
            }
        };
        // The application context is fetched when openUrl is called, not when the posted task
        // runs.
        session.onMain(() -> new UrlHandler(builder).handleUrl(context, url));
    }

    void finish() {
        FlowContext ctx = session.flowContext;
        // The session's end is reported on the main thread, like every other controller call in
        // this class.
        session.onMain(() -> session.controller.onAdSessionEnd(ctx));
    }
}
