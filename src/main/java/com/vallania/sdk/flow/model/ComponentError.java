package com.vallania.sdk.flow.model;

/**
 * An SDK error: a code, a message for the app and an internal message for the logs.
 */
public class ComponentError {
    private final int errorCode;
    private final String message;
    private String internalMessage;

    public ComponentError(int errorCode) {
        this(errorCode, messageOf(errorCode));
    }

    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static ComponentError create(int errorCode) {
        return new ComponentError(errorCode);
    }

    public static ComponentError createCustomMsg(int errorCode, String message) {
        return new ComponentError(errorCode, message);
    }

    public static ComponentError createCustomInternalMsg(int errorCode, String internalMessage) {
        ComponentError error = new ComponentError(errorCode);
        error.internalMessage = internalMessage;
        return error;
    }

    static String messageOf(int code) {
        switch (code) {
            case 10100:
                return "init failed: app key is empty";
            case 10101:
                return "init failed: SDK start-up error";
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
        return "ComponentError{code=" + errorCode + ", message=" + message
                + (internalMessage == null ? "" : ", internal=" + internalMessage) + "}";
    }
}
