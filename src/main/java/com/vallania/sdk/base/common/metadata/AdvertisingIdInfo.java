/*
 * Holds one advertising id string, fixed at construction.
 */
package com.vallania.sdk.base.common.metadata;

public final class AdvertisingIdInfo {
    public final String id;

    public AdvertisingIdInfo(String id) {
        this.id = id;
    }
}
