/*
 * A Volley error that carries an integer code chosen by the SDK, alongside the message and cause.
 */
package com.vallania.sdk.base.network;

import com.android.volley.VolleyError;

/**
 * A request failure with the SDK's error code.
 */
public class MaticooError extends VolleyError {
    public final int code;

    public MaticooError(int code) {
        super("error " + code);
        this.code = code;
    }

    public MaticooError(String message, int code) {
        super(message);
        this.code = code;
    }

    public MaticooError(String message, Throwable cause) {
        // The constructors that take a cause always set code 8.
        super(message, cause);
        this.code = 8;
    }

    public MaticooError(Throwable cause) {
        super(cause);
        this.code = 8;
    }
}
