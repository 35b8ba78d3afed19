package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

/**
 * An SDK API that flows call by action name.
 */
public interface ApiProvider {
    /**
     * adModel, context and callback may be null. Callers pass null where a value is not used.
     */
    void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback);
}
