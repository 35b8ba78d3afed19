/*
 * Decodes a response body to a String and rejects a missing or empty body.
 */
package com.vallania.sdk.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Reads a response body as text in the charset its headers give.
 */
public final class ResponseParser {
    private ResponseParser() {}

    public static String parse(NetworkResponse response) throws MaticooError {
        if (response == null || response.data == null || response.data.length == 0) {
            throw new MaticooError("empty response", 8);
        }
        // The charset comes from the Content-Type header; without one, the body is read as UTF-8.
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }
}
