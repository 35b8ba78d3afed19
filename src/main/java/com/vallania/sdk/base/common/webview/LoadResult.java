package com.vallania.sdk.base.common.webview;

/**
 * How loading an ad's markup into its web view went.
 */
public enum LoadResult {
    NORMAL("loaded"),
    DATA_IS_NULL("ad response is null"),
    BASE64_ERROR("ad markup is not Base64"),
    TRY_CATCH("ad markup failed to load");

    /**
     * A short human-readable reason, one for each result.
     */
    public final String message;

    LoadResult(String message) {
        this.message = message;
    }
}
