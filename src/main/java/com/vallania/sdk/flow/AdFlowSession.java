/*
 * Drives one ad through its load and show flows as ordered scenes. start binds the session and its
 * FlowEvents into the shared FlowContext and walks the load scenes. Each scene component is
 * created by reflection from the class AdFlowManager registers for its id, and runs on the main
 * thread or the component executor. SceneCallback moves each walk on, and requestAd fetches the ad
 * into the context when a scene needs it. Load ends in complete or fail on the controller, while
 * dispatchEvent("show") walks the show scenes.
 */
package com.vallania.sdk.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.BaseAdController;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.AdLoadCallback;
import com.vallania.sdk.base.network.AdLoader;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.MaticooError;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.components.SceneComponent;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.mobileads.adflow.AdModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One load and show of an ad, run as scenes. The load flow ("loadAd") and the show flow ("showAd")
 * take their scenes, in order, from the ad flow configuration the app settings bring, or the SDK's
 * own order when none came: a cached ad found by "cache_verify" ends the load; otherwise the ad is
 * requested before the first scene that needs it. A component can route to another scene, and
 * raises the controller's events through the context's event listener.
 */
public final class AdFlowSession {
    /**
     * Used when the configuration lists no load scenes. cache_verify comes before the ad checks,
     * so a cached ad ends the load without a request.
     */
    static final String[] DEFAULT_LOAD = {"load_ad_scene", "cache_verify", "ad_response_verify", "asset_download"};
    static final String[] DEFAULT_SHOW = {"show_scene"};

    public FlowContext flowContext;
    public AdModel adModel;
    public BaseAdController controller;
    public int adFormat;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One per session. It serves as the context's event listener and custom event handler, and it
     * receives every scene's execute and finish.
     */
    private final FlowEvents events = new FlowEvents(this);

    /** Starts the load flow. */
    public void start() {
        FlowContext ctx = flowContext;
        // Binds this session and its events to the shared context before any scene runs, since
        // components reach them through it.
        ctx.session = this;
        ctx.eventListener = events;
        ctx.customEventHandler = events;
        ctx.put("default_ad_model", adModel);
        // The controller always hears the start on the main thread. When start is called on
        // another thread, the start may arrive after the load walk has begun.
        onMain(() -> controller.onSessionStart(ctx));
        runLoad(scenes("loadAd", DEFAULT_LOAD), 0);
    }

    /** Runs the flow an event names; "show" runs the show flow. */
    public void dispatchEvent(String event) {
        if ("show".equals(event)) {
            flowContext.session = this;
            flowContext.eventListener = events;
            String[][] show = scenes("showAd", DEFAULT_SHOW);
            runShow(show, 0);
        } else {
            // Any other event goes to the controller on the main thread, with no data.
            onMain(() -> controller.onAdEvent(event, null));
        }
    }

    private void runShow(String[][] scenes, int index) {
        if (index >= scenes.length) return;
        // A failing scene stops the walk and raises onShowError through the flow's events.
        runScene(scenes[index][0], params(scenes[index]), new SceneCallback(() -> runShow(scenes, index + 1),
                error -> events.notifyEvent("onShowError", error)));
    }

    /** Runs one scene by id, failing the show when it fails; a finished scene leads to the next. */
    public void routeTo(String sceneId) {
        // Params come from sceneParams. On success, next runs on the main thread to chain the
        // following scene.
        runScene(sceneId, sceneParams(sceneId), new SceneCallback(() -> onMain(() -> next(sceneId)),
                error -> events.notifyEvent("onShowError", error)));
    }

    /** After the video template its end card (the ad's end-card template 2 or 1); after the end card the ad activity closes. */
    void next(String sceneId) {
        // The ad to show is read from "show_ad". End-card template "2" selects endcard2_display;
        // any other value, or no ad, selects endcard1_display.
        if ("template_play".equals(sceneId)) {
            AdResponse ad = (AdResponse) flowContext.get("show_ad");
            routeTo(ad != null && "2".equals(ad.getEndCardTemplateId()) ? "endcard2_display" : "endcard1_display");
        } else if (sceneId.startsWith("endcard")) {
            Object activity = flowContext.get("activity");
            if (activity instanceof android.app.Activity) ((android.app.Activity) activity).finish();
        }
    }

    void runLoad(String[][] scenes, int index) {
        if (index >= scenes.length) {
            // Past the last scene an ad or a cached ad must exist. With neither, for example when
            // the configuration lists no ad checks, the ad is requested before completing.
            if (flowContext.get("adResponse") == null && flowContext.get("cached_ad_response") == null) {
                requestAd(() -> complete());
            } else {
                complete();
            }
            return;
        }
        String sceneId = scenes[index][0];
        // These scenes check or download the ad, so the ad is fetched first and the same index
        // runs again with it in the context.
        boolean needsAd = "ad_response_verify".equals(sceneId) || "asset_download".equals(sceneId);
        if (needsAd && flowContext.get("adResponse") == null) {
            requestAd(() -> runLoad(scenes, index));
            return;
        }
        // With the default order, a cache miss at index 1 leads to ad_response_verify at index 2.
        // That scene requests the ad and reruns index 2 with it, then asset_download runs, then
        // complete.
        boolean cacheScene = "cache_verify".equals(sceneId);
        runScene(sceneId, params(scenes[index]), new SceneCallback(
                () -> {
                    // A passing cache check ends the load at once. A failing one counts as a miss,
                    // not an error, and the walk moves on.
                    if (cacheScene) complete();
                    else runLoad(scenes, index + 1);
                },
                error -> {
                    if (cacheScene) runLoad(scenes, index + 1);
                    else fail(error);
                }));
    }

    void requestAd(Runnable next) {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            // Extra-map entries are copied with their keys turned into strings. sdk_request_id is
            // put afterwards, so it replaces any entry of that name.
            HashMap<String, Object> extras = new HashMap<>();
            Object extraMap = flowContext.get("extraMap");
            if (extraMap instanceof Map) {
                for (Object e : ((Map<?, ?>) extraMap).entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                    extras.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            extras.put("sdk_request_id", flowContext.get("adSessionId"));
            // A bidToken that is not a String throws here and, like any setup failure, fails the
            // load with 20104.
            String bidToken = (String) flowContext.get("bidToken");
            AdLoader loader = new AdLoader(AdFormat.fromValue(adFormat), adModel.getAdUnitId(), context, bidToken, extras);
            loader.listener = new AdLoadCallback() {
                @Override
                public void onAdResponse(AdResponse adResponse) {
                    flowContext.put("adResponse", adResponse);
                    ExecutorManager.executeComponent(next, "AdFlow-next");
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    SettingsHolder.instance.increaseRequestFailTimes();
                    // Code 2 from the SDK is reported as 20107, and every other failure as 20104.
                    // Either way, the request-failure count rises first.
                    boolean noFill = error instanceof MaticooError && ((MaticooError) error).code == 2;
                    fail(ComponentError.createCustomInternalMsg(noFill ? 20107 : 20104, error.getMessage()));
                }
            };
            loader.load();
        } catch (Exception e) {
            fail(ComponentError.createCustomInternalMsg(20104, "ad request failed " + e.getMessage()));
        }
    }

    void complete() {
        flowContext.put("load_campaign_status", "finish");
        onMain(() -> controller.onAdComplete(flowContext));
    }

    void fail(ComponentError error) {
        flowContext.put("load_campaign_status", "finish");
        // Unlike complete, the controller hears this on whichever thread reported the failure.
        controller.onAdError(error, flowContext);
    }

    void runScene(String sceneId, JSONObject params, SceneCallback callback) {
        try {
            String className = AdFlowManager.getInstance().getComponentClass(sceneId);
            // A scene id with no registered component fails with 20106, and the caller's error
            // handler decides what follows. In the load walk, a missing cache_verify counts as a
            // cache miss.
            if (className == null) {
                callback.onError(ComponentError.createCustomInternalMsg(20106, "no component for scene " + sceneId));
                return;
            }
            Class<?> type = Class.forName(className);
            // A fresh component is built per run through its no-argument constructor; reflection
            // failures also become 20106.
            IComponent component = (IComponent) type.getDeclaredConstructor().newInstance();
            SceneComponent scene = type.getAnnotation(SceneComponent.class);
            Runnable run = () -> {
                // The params are written to the shared context just before execution, overwriting
                // the previous scene's.
                flowContext.config = params;
                component.execute(flowContext, callback, params);
            };
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdFlowSession] scene " + sceneId);
            // Only components annotated with BACKGROUND go to the executor; unannotated ones run
            // on the main thread.
            if (scene != null && scene.threadMode() == SceneComponent.ThreadMode.BACKGROUND) {
                ExecutorManager.executeComponent(run, sceneId);
            } else {
                onMain(run);
            }
        } catch (Exception e) {
            // When the scene runs inline on the main thread, exceptions thrown by the component
            // itself also land here.
            callback.onError(ComponentError.createCustomInternalMsg(20106, "scene " + sceneId + " failed " + e));
        }
    }

    void onMain(Runnable task) {
        // Runs the task inline when already on the main thread, keeping its order with the caller;
        // otherwise posts it.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mainHandler.post(task);
    }

    /** The scenes of a flow as {sceneId} with their params, from the configuration or the default. */
    static String[][] scenes(String flow, String[] defaults) {
        JSONObject config = AdFlowConfig.getInstance().getSceneConfig(flow);
        JSONArray sub = config == null ? null : config.optJSONArray("subScenes");
        // An absent or empty subScenes array falls back to the defaults, each with empty params
        // "{}".
        if (sub == null || sub.length() == 0) {
            String[][] out = new String[defaults.length][];
            for (int i = 0; i < defaults.length; i++) out[i] = new String[]{defaults[i], "{}"};
            return out;
        }
        ArrayList<String[]> out = new ArrayList<>();
        for (int i = 0; i < sub.length(); i++) {
            JSONObject scene = sub.optJSONObject(i);
            // Non-object entries and entries without a sceneId are skipped, and each kept scene
            // carries its whole object as params. If every entry is skipped, the result is empty
            // rather than the defaults.
            if (scene != null && !TextUtils.isEmpty(scene.optString("sceneId"))) {
                out.add(new String[]{scene.optString("sceneId"), scene.toString()});
            }
        }
        return out.toArray(new String[0][]);
    }

    static JSONObject params(String[] scene) {
        try {
            return new JSONObject(scene[1]);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A scene's params: from the flows that list it, else its own configuration. */
    static JSONObject sceneParams(String sceneId) {
        for (String flow : new String[]{"showAd", "loadAd"}) {
            // Empty defaults mean a flow without configured scenes contributes nothing. showAd is
            // searched first, so its params win when both flows list the scene.
            for (String[] scene : scenes(flow, new String[0])) {
                if (scene[0].equals(sceneId)) return params(scene);
            }
        }
        JSONObject own = AdFlowConfig.getInstance().getSceneConfig(sceneId);
        return own == null ? new JSONObject() : own;
    }

    interface ErrorHandler {
        void onError(ComponentError error);
    }

    /** A scene's callback: success or error moves the flow on, events go to the flow's events. */
    final class SceneCallback implements ComponentCallback {
        private final Runnable onSuccess;
        private final ErrorHandler onError;
        /**
         * Guards onSuccess only; onError runs its handler on every call.
         */
        private boolean done;

        SceneCallback(Runnable onSuccess, ErrorHandler onError) {
            this.onSuccess = onSuccess;
            this.onError = onError;
        }

        @Override
        public void onSuccess() {
            // A scene finishes once, however often it reports it.
            if (onSuccess != null && !done) ExecutorManager.executeComponent(onSuccess, "AdFlow-next");
            done = true;
        }

        @Override
        public void onComplete() {
            onSuccess();
        }

        @Override
        public void onError(ComponentError error) {
            if (onError != null) onError.onError(error);
        }

        @Override
        public void execute(ComponentEvent event) {
            events.execute(event);
        }

        @Override
        public void finish() {
            events.finish();
        }
    }

    /** Hands an API result on the main thread to a callback, if there is one. */
    static void answer(ApiResultCallback callback, Object result) {
        // A null callback drops the result; otherwise the result is delivered on the caller's
        // thread.
        if (callback != null) callback.onResult(result);
    }
}
