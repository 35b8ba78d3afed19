/*
 * Holds the one shared PrivacyState, created when this class loads.
 */
package com.vallania.sdk.base.manager;

public abstract class PrivacyStateHolder {
    public static final PrivacyState instance = new PrivacyState();
}
