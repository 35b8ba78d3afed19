/*
 * Replaces DeviceMetaData.storageInfo with a fresh (total, free) byte pair for the data directory;
 * the whole Pair is swapped at once, so readers see matching total and free values.
 */
package com.vallania.sdk.base.common.metadata;

import android.os.Environment;
import android.util.Pair;

import java.io.File;

public final class MemoryInfoTask implements Runnable {
    public final DeviceMetaData deviceMeta;

    public MemoryInfoTask(DeviceMetaData deviceMetaData) {
        deviceMeta = deviceMetaData;
    }

    @Override
    public final void run() {
        File dataDirectory = Environment.getDataDirectory();
        deviceMeta.storageInfo = new Pair(dataDirectory.getTotalSpace(), dataDirectory.getFreeSpace());
    }
}
