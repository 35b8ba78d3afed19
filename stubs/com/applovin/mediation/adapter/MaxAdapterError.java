/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): an error code and message reported to the host. */
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-1, "Not Initialized");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-2, "Ad Not Ready");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxAdapterError(" + code + ", " + message + ")";
    }
}
