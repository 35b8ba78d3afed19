/*
 * Takes an identifier string and, when it is non-empty, stores it in the shared DeviceMetaData
 * advertisingId field and persists it under the advertisingId preference, which the DeviceMetaData
 * constructor reads back on later starts.
 */
package com.vallania.sdk.base.common.metadata;

import android.text.TextUtils;

import com.vallania.sdk.base.common.prefs.PrefEntry;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;

public final class AdvertisingIdUpdater {
    public final DeviceInitTask deviceInitTask;

    public AdvertisingIdUpdater(DeviceInitTask deviceInitTask) {
        this.deviceInitTask = deviceInitTask;
    }

    public final void setAdvertisingId(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.deviceInitTask.deviceMeta.advertisingId = str;

            PrefEntry prefEntry = PrefKeys.advertisingId;
            PrefWriter.write(prefEntry, str);
        }
    }
}
