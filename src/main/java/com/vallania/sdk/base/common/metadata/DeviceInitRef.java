/*
 * Wraps a DeviceInitTask so it can be passed to MetadataFetcher.fetchAdvertisingId.
 */
package com.vallania.sdk.base.common.metadata;

public final class DeviceInitRef {
    public final DeviceInitTask deviceInitTask;

    public DeviceInitRef(DeviceInitTask deviceInitTask) {
        this.deviceInitTask = deviceInitTask;
    }
}
