package com.vallania.sdk.flow.executor;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * How a scene component tells its flow it is done; it also runs the events the component raises.
 */
public interface ComponentCallback extends FlowExecutor {
    /**
     * onError reports a failed scene with a ComponentError.
     */
    void onSuccess();

    /**
     * onSuccess reports the scene succeeded.
     */
    void onError(ComponentError error);

    void onComplete();
}
