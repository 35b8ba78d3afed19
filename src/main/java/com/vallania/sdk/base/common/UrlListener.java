package com.vallania.sdk.base.common;

/**
 * Receives the outcome of url handling.
 */
public interface UrlListener {

    /**
     * the end url is handled
     * @param url the final url
     * @param rule the rule that handled it
     */
    void onHandled(String url, BrowserRedirectRule rule);

    /**
     * the end url is not handled, use runtime fallback
     * @param url the final url
     * @param rule the rule that failed, or no-op
     */
    void onFallback(String url, BrowserRedirectRule rule);
}
