/*
 * Lets Volley send its requests through OkHttp. Each request is copied into an OkHttp request with
 * its URL, headers, body and method, then executed synchronously on the calling thread. The
 * status, headers and body stream are handed back to Volley.
 */
package com.vallania.sdk.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on an OkHttp client, so the SDK's client settings (event listener,
 * redirects) apply to every queued request.
 */
public final class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // A per-request client, derived from the shared one, keeps the shared client's other
        // settings. It uses the Volley request's timeout, for example 10000 ms, for connect, read
        // and write alike.
        OkHttpClient call = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Extra headers are applied after the request's own, so on a duplicate name the extra
        // value wins.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        byte[] body = request.getBody();
        // No body bytes means no request body; otherwise the Volley content type is parsed for the
        // body.
        RequestBody requestBody = body == null ? null : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.GET:
            // The legacy get-or-post method is always sent as GET, so any body is dropped.
            case Request.Method.DEPRECATED_GET_OR_POST:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete(requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                // OkHttp requires a body for POST, PUT and PATCH, so an empty one is sent when the
                // request has none.
                builder.method(methodName(request.getMethod()), requestBody == null ? RequestBody.create(new byte[0], null) : requestBody);
                break;
        }
        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown. The stream is handed to Volley unread.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }

    /**
     * Only reached for methods other than GET, DELETE and HEAD. Any code not listed maps to POST.
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return "POST";
        }
    }
}
