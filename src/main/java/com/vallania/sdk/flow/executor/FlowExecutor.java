package com.vallania.sdk.flow.executor;

import com.vallania.sdk.flow.model.ComponentEvent;

/**
 * Runs the events a shown ad raises (clicks, choices) and ends its flow.
 */
public interface FlowExecutor {
    /**
     * Results reach the event's own callback, not this executor.
     */
    void execute(ComponentEvent event);

    void finish();
}
