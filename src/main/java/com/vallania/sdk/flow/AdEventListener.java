package com.vallania.sdk.flow;

/**
 * Where a flow's components raise the events its controller hears ("onAdShow", "onAdClose",
 * "onShowError", "adClick", "onLeaveApp", ...).
 */
public interface AdEventListener {
    /**
     * data may be null. FlowEvents passes names it does not know to the controller as generic ad
     * events.
     */
    void notifyEvent(String event, Object data);
}
