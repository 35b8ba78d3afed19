package com.vallania.sdk.base.common.model.api;

/**
 * Where a click went: the URL opened and whether it left the app for a browser or store.
 */
public final class ClickResult {
    public final String clickUrl;
    /**
     * False when the URL was opened inside the app.
     */
    public final boolean openedExternally;

    public ClickResult(String clickUrl, boolean openedExternally) {
        this.clickUrl = clickUrl;
        this.openedExternally = openedExternally;
    }

    @Override
    public String toString() {
        return "ClickResult{clickUrl=" + clickUrl + ", openedExternally=" + openedExternally + "}";
    }
}
