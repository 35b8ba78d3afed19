package com.vallania.sdk.base.common;

/**
 * Placeholder state passed to the url handler
 */
public final class UrlStateStub {
}
