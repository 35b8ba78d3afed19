package com.vallania.sdk.base.common.paramter;

import com.android.volley.Request;

/**
 * Request parameters built by the SDK: a POST with a JSON body unless a method is given.
 */
public class RequestParams extends TrackingUrlParams {
    public RequestParams(String url) {
        // POST by default, so the body is sent as JSON.
        super(Request.Method.POST, url);
    }

    public RequestParams(int method, String url) {
        super(method, url);
    }

    public RequestParams addQuery(String key, Object value) {
        // The value is turned into text with String.valueOf when the URL is built. A repeated key
        // replaces the earlier value.
        query.put(key, value);
        return this;
    }

    public RequestParams addBody(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public RequestParams addBody(java.util.Map<String, Object> values) {
        // Keys already present are overwritten.
        body.putAll(values);
        return this;
    }
}
