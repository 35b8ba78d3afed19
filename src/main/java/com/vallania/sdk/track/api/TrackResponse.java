/*
 * Keeps a tracking reply's HTTP status and its body decoded as UTF-8; toString shows both.
 */
package com.vallania.sdk.track.api;

import com.android.volley.NetworkResponse;

import java.nio.charset.StandardCharsets;

/**
 * The server's answer to a tracking request.
 */
public final class TrackResponse {
    public final int statusCode;
    public final String body;

    public TrackResponse(NetworkResponse response) {
        this.statusCode = response.statusCode;
        // A reply with no data gets an empty body instead of null.
        this.body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "TrackResponse{statusCode=" + statusCode + ", body=" + body + "}";
    }
}
