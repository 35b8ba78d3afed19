/*
 * Starts the ad-load stage of a flow: it logs the session id, marks "load_campaign_status" as
 * "doing" in the flow context and completes at once. Nothing else happens in between, so no ad is
 * requested in this component.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

@SceneComponent("load_ad_scene")
public class LoadAdComponent extends BaseComponent {

    @Override
    public final void execute(FlowContext flowContext, ComponentCallback callback, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [LoadAdComponent] start");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "start LoadAdComponent");
            // Keeps the scene config on the base component.
            this.sceneParams = config;

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoadAdComponent onComplete");
            // The null check only guards the log. If flowContext is null, the put below throws and
            // the flow gets error 20106.
            if (flowContext != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "广告加载流程开始，adSessionId=" + flowContext.get("adSessionId"));
            }

            //Cache
            flowContext.put("load_campaign_status", "doing");

            // Called only after the status is stored, so later components can read "doing".
            callback.onComplete();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to execute load ad scene", e);
            // Any failure is reported as internal error 20106 instead of completing.
            callback.onError(ComponentError.createCustomInternalMsg(20106,
                    "Failed to execute load ad scene " + e.getMessage()));
        }
    }
}
