/*
 * Background initialisation for a DeviceMetaData: it decides whether the device looks rooted and
 * stores that in the rooted field. It then schedules a storage refresh and starts the
 * advertising-ID and app-set-ID lookups through MetadataFetcher. DeviceMetaData's constructor
 * queues it on the light executor, so rooted stays false until it has run.
 */
package com.vallania.sdk.base.common.metadata;

import android.os.Build;

import com.vallania.sdk.base.common.executor.ExecutorManager;

import java.io.File;

public final class DeviceInitTask implements Runnable {

    public final DeviceMetaData deviceMeta;

    public DeviceInitTask(DeviceMetaData deviceMetaData) {
        this.deviceMeta = deviceMetaData;
    }

    @Override
    public final void run() {
        String str = Build.TAGS;
        boolean isRooted = true;
        // Rooted is reported when the build tags contain test-keys, when Superuser.apk is present,
        // or when an su file exists in any listed directory; the loop stops at the first hit.
        if (str == null || !str.contains("test-keys")) {
            if (!new File("/system/app/Superuser.apk").exists()) {
                String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
                int length = paths.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        isRooted = false;
                        break;
                    } else if (new File(paths[i] + "su").exists()) {
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        deviceMeta.rooted = isRooted;


        ExecutorManager.executeLight(new MemoryInfoTask(this.deviceMeta), "ZMDeviceMetaData-updateDeviceMemoryInfo");

        MetadataFetcher.fetchAdvertisingId(this.deviceMeta.appContext, new DeviceInitRef(this));

        MetadataFetcher.fetchAppSetId(this.deviceMeta.appContext, new AdvertisingIdUpdater(this));
    }


}
