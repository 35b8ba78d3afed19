package com.vallania.sdk.base.common.logging;

/**
 * Writes one log line made of three tags and a message.
 */
public interface LogPrinter {
    /**
     * VallaniaLog passes the event's enum class name, the event name and a null tag3.
     */
    void print(String tag, String tag2, String tag3, String message);
}
