/*
 * Handles "collect" calls. Each call's TrackEventData becomes a TrackEvent, which is stored when
 * the track DAO exists and posted as message 0 to a TrackEventHandler on its own background
 * thread; the callback, if any, receives the event. The constructor starts that thread, so each
 * instance owns one thread. Any other action, or a param that is not TrackEventData, is logged and
 * dropped without calling the callback.
 */
package com.vallania.sdk.flow.api;

import android.os.HandlerThread;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackEventHandler;
import com.vallania.sdk.track.TrackEventType;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.track.TrackStoreHolder;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The "collect" API: turns tracking data into a stored event and hands it to the tracking
 * handler, which builds and reports it.
 */
public final class LoggingApiProvider implements ApiProvider {
    public final TrackEventHandler handler;

    public LoggingApiProvider() {
        // The thread is started before its looper is read, because getLooper returns null for a
        // thread that has not started.
        HandlerThread thread = new HandlerThread("maticoo-track");
        thread.start();
        handler = new TrackEventHandler(thread.getLooper());
    }

    @Override
    public void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback) {
        if (!"collect".equals(action) || !(param instanceof TrackEventData)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider unknown action " + action);
            return;
        }
        TrackEvent event = toEvent((TrackEventData) param);
        if (TrackStoreHolder.instance.trackDao != null) {
            // The insert runs on the calling thread, before the handler receives the event.
            TrackStoreHolder.instance.trackDao.insert(event);
        }
        handler.obtainMessage(0, event).sendToTarget();
        if (callback != null) {
            callback.onResult(event);
        }
    }

    static TrackEvent toEvent(TrackEventData data) {
        TrackEvent event = new TrackEvent();
        event.eventId = UUID.randomUUID().toString();
        event.trackEventType = TrackEventType.METRICS;
        event.eventName = data.eventName;
        event.sessionId = data.adSessionId;
        // Critical events get priority 2, other priority events 1, and the rest 0. A name on both
        // lists gets 2, because the critical check runs first.
        event.eventPriority = TrackManager.criticalEvents.contains(data.eventName) ? 2
                : TrackManager.priorityEvents.contains(data.eventName) ? 1 : 0;
        // Any hbFlag other than 1 becomes 0.
        event.isHb = data.hbFlag == 1 ? 1 : 0;
        event.eventStorageTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        // A failing put or map conversion stops the chain there. The event still keeps the JSON
        // built so far, without the keys after the failure.
        try {
            json.put("event_name", data.eventName).put("ad_format", data.adFormat).put("ad_group_id", data.adGroupId)
                    .put("request_id", data.requestId).put("mediation", data.mediation).put("dsp", data.dsp)
                    .put("crid", data.crid).put("ad_unit_id", data.adUnitId).put("session_id", data.adSessionId)
                    .put("play_template_id", data.playTemplateId).put("endcard_template_id", data.endCardTemplateId)
                    .put("is_hb", data.hbFlag).put("test_ids", data.testIds).put("recovered", data.recovered)
                    .put("recovery_scene", data.recoveryScene).put("ad_source", data.adSource)
                    .put("is_auto_load", data.isAutoLoad).put("data", new JSONObject(data.dataMap))
                    .put("extra", new JSONObject(data.extraMap));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider compose event failed", e);
        }
        event.eventData = json;
        return event;
    }
}
