/*
 * Base class for flow components that keeps the scene parameters of the current run, reports
 * itself enabled by default, and sends every outcome through handleResult. On success handleResult
 * notifies the callback; on failure with an error it notifies the callback and also records a
 * "component_failed" tracking event.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

public abstract class BaseComponent implements IComponent {
    /**
     * Set by subclasses before reporting, so failure events can carry the scene id; it may be
     * null, and then an empty id is tracked.
     */
    public JSONObject sceneParams;

    public boolean isEnabled() {
        return true;
    }

    /**
     * Final, so every subclass reports in the same way. With success false and a null error,
     * nothing happens: no callback fires and no event is tracked.
     */
    public final void handleResult(ComponentCallback callback, boolean success, 
                                    ComponentError error, FlowContext flowContext) {
        if (success) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (error != null) {
                if (callback != null) {
                    callback.onError(error);
                }
                // Tracking runs after the callback and in its own try, so a tracking exception is
                // only logged. It cannot stop or reverse the failure that was already reported.
                try {
                    TrackManager.getInstance().track(new TrackEventData(flowContext, "component_failed")
                            .putData("scene_id", sceneParams == null ? "" : sceneParams.optString("sceneId"))
                            .putData("error_msg", error.getMessage() + " " + error.getInternalMessage()));
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, 
                            "    >> [BaseComponent] component failed:"+e.getMessage());
                }
            }
        }
    }
}
