package com.vallania.sdk.flow.api;

import java.util.Map;

/**
 * A flow API call written as "@{Provider.action()}", with its params.
 */
public final class ApiCallConfig {
    public final String expression;
    public final boolean sync;
    /**
     * This is set after construction and may stay null. Providers receive it as their param.
     */
    public Map<String, Object> params;

    public ApiCallConfig(String expression, boolean sync) {
        this.expression = expression;
        this.sync = sync;
    }
}
