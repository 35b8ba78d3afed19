package com.vallania.sdk.flow.context;

import java.util.Map;

/**
 * Answers a component's custom event ("custom_event" names it, "custom_params" carries its
 * callback).
 */
public interface CustomEventHandler {
    /**
     * "custom_event" names the event; "custom_params" carries its callback.
     */
    void handleEvent(Map<String, Object> event);
}
