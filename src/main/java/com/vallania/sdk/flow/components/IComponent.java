package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;

import org.json.JSONObject;

/**
 * One scene of an ad flow, run with the scene's configuration.
 */
public interface IComponent {
    /**
     * sceneParams is this scene's configuration; the end is reported through the callback.
     */
    void execute(FlowContext flowContext, ComponentCallback callback, JSONObject sceneParams);
}
