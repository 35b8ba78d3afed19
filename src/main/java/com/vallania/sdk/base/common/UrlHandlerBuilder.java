/*
 * Collects the rules, params, listener and state for a UrlHandler; the listener defaults to a
 * no-op and the state to a shared empty stub, while params stays null unless set.
 */
package com.vallania.sdk.base.common;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Builder for {@link UrlHandler}.
 */
public final class UrlHandlerBuilder {

    public final LinkedHashSet handlers;
    public String url;
    public HashMap params;
    public UrlListener callback;
    public final UrlStateStub state;

    public UrlHandlerBuilder() {
        handlers = new LinkedHashSet();
        callback = UrlHandler.noopCallback;
        state = UrlHandler.emptyState;
    }
}
