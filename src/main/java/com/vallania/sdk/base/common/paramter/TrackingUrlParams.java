/*
 * Collects one request's method, base URL, query parameters and JSON body. getFullUrl adds the
 * query to the URL, and getStringBody turns the body into JSON.
 */
package com.vallania.sdk.base.common.paramter;

import android.net.Uri;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, URL, query and JSON body of one SDK request.
 */
public class TrackingUrlParams {
    protected final int method;
    protected final String url;
    /**
     * LinkedHashMap keeps the order in which entries were added, so parameters appear in the URL
     * and body in that order.
     */
    protected final Map<String, Object> query = new LinkedHashMap<>();
    protected final Map<String, Object> body = new LinkedHashMap<>();

    public TrackingUrlParams(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public String getFullUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build().toString();
    }

    /** The body as JSON, or null for a GET. */
    public String getStringBody() {
        // Every method other than GET sends the body, which is the JSON "{}" when nothing was
        // added.
        return method == Request.Method.GET ? null : new JSONObject(body).toString();
    }
}
