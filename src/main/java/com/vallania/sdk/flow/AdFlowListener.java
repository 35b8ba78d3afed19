/*
 * Callbacks a controller receives over one ad session: its start, load complete, show, show
 * failure, click, close, leaving the app, session end, and named events with their data.
 */
package com.vallania.sdk.flow;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * The controller side of an ad flow session.
 */
public interface AdFlowListener {
    void onAdClick();

    void onAdEvent(String event, Object data);

    void onSessionStart(FlowContext flowContext);

    void onAdComplete(FlowContext flowContext);

    void onAdShow(FlowContext flowContext);

    void onShowError(ComponentError error, FlowContext flowContext);

    void onAdClose(FlowContext flowContext);

    void onLeaveApp(FlowContext flowContext);

    void onAdSessionEnd(FlowContext flowContext);
}
