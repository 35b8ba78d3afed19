/*
 * Creates the shared logging provider and the shared database provider lazily. init is
 * synchronized and fills only null fields, so repeated calls keep the first instances. Both fields
 * stay null until init runs.
 */
package com.vallania.sdk.flow.api;

/**
 * Holds the SDK's API providers.
 */
public final class ApiProviderManager {
    private static final ApiProviderManager INSTANCE = new ApiProviderManager();

    public volatile LoggingApiProvider loggingApiProvider;
    public volatile DatabaseApiProvider databaseApiProvider;

    public static ApiProviderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (loggingApiProvider == null) {
            loggingApiProvider = new LoggingApiProvider();
        }
        if (databaseApiProvider == null) {
            databaseApiProvider = new DatabaseApiProvider();
        }
    }
}
