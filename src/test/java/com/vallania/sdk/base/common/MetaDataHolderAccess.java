/*
 * Sets the advertising id held in the shared MetaDataHolder instance directly, for token tests.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.metadata.MetaDataHolder;

final class MetaDataHolderAccess {
    static void setAdvertisingId(String id) {
        MetaDataHolder.instance.deviceMetaData.advertisingId = id;
    }
}
