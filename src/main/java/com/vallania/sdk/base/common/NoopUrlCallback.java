package com.vallania.sdk.base.common;

/**
 * Url callback that ignores all results
 */
public final class NoopUrlCallback implements UrlListener {

    /**
     * Default listener for builders that set none, so callback calls never need a null check.
     */
    @Override
    public void onHandled(String url, BrowserRedirectRule rule) {
        // DO Nothing
    }

    @Override
    public void onFallback(String url, BrowserRedirectRule rule) {
        // DO Nothing
    }
}
