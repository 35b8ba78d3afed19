/*
 * Builds the single SdkMetaData instance once, when the class is first initialised.
 */
package com.vallania.sdk.base.common.metadata;

public abstract class MetaDataHolder {
    public static final SdkMetaData instance = new SdkMetaData();
}
