package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.context.FlowContext;

/**
 * An SDK API that flows call by action name.
 */
public interface ApiProvider {
    void invoke(String action, Object param, Object adModel, FlowContext context, boolean sync, ApiResultCallback callback);
}
