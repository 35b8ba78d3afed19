package com.cymevia.sdk.server;

/**
 * A parsed server answer. Plain public fields, so Kotlin callers read them as platform types.
 */
public class ResultData<T> {
    /**
     * Fields stay 0 or null until set; nothing here checks them.
     */
    public int responseCode;
    public ResponseStatus responseStatus;
    public T data;
}
