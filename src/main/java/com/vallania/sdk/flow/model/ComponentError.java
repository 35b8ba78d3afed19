/*
 * Builds SDK errors from a numeric code. The app-facing message comes from a fixed table unless
 * the caller gives its own, and an internal message for logs can be added on top. The two
 * custom-text helpers fill different messages: one replaces the app-facing text, the other keeps
 * the table text and adds internal detail. toString joins all three for logging.
 */
package com.vallania.sdk.flow.model;

/**
 * An SDK error: a code, a message for the app and an internal message for the logs.
 */
public class ComponentError {
    private final int errorCode;
    private final String message;
    /**
     * Not final, because createCustomInternalMsg sets it after construction; it stays null
     * otherwise.
     */
    private String internalMessage;

    public ComponentError(int errorCode) {
        // Looks the message up by code, e.g. 20107 gives "load failed: no fill".
        this(errorCode, messageOf(errorCode));
    }

    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static ComponentError create(int errorCode) {
        return new ComponentError(errorCode);
    }

    /**
     * The given message replaces the table text entirely, and the internal message stays null.
     */
    public static ComponentError createCustomMsg(int errorCode, String message) {
        return new ComponentError(errorCode, message);
    }

    public static ComponentError createCustomInternalMsg(int errorCode, String internalMessage) {
        ComponentError error = new ComponentError(errorCode);
        error.internalMessage = internalMessage;
        return error;
    }

    /**
     * Package-private table; any code not listed falls to the default, e.g. 12345 becomes "error
     * 12345".
     */
    static String messageOf(int code) {
        switch (code) {
            case 10100:
                return "init failed: app key is empty";
            case 10101:
                return "init failed: SDK start-up error";
            case 20100:
                return "load failed: ad unit id is empty";
            case 20101:
                return "load failed: SDK is not initialized";
            case 20102:
                return "load failed: the ad is already loading";
            case 20103:
                return "load failed: bid payload is empty";
            case 20104:
                return "load failed: ad request failed";
            case 20105:
                return "load failed: ad response did not pass verification";
            case 20106:
                return "load failed: a load scene failed";
            case 20107:
                return "load failed: no fill";
            case 20109:
                return "load failed: requests paused after repeated no fills";
            case 20110:
                return "load failed: device is blocked";
            case 30101:
                return "show failed: no ad is ready";
            case 30102:
                return "show failed: the ad view could not be shown";
            case 30108:
                return "show failed: SDK is not initialized";
            case 30109:
                return "show failed";
            case 40000:
                return "web view failed to load the ad";
            case 40001:
                return "web view render process is gone";
            case 40002:
                return "web view did not get ready in time";
            case 40003:
                return "web view could not be created";
            default:
                return "error " + code;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    @Override
    public String toString() {
        // The internal part appears only when set, e.g. without it the result is
        // ComponentError{code=30109, message=show failed}.
        return "ComponentError{code=" + errorCode + ", message=" + message
                + (internalMessage == null ? "" : ", internal=" + internalMessage) + "}";
    }
}
