package com.vallania.sdk.base.common.download.model;

/**
 * A cached asset's kind: the MIME type the server sent it with.
 */
public final class MediaFileInfo {
    /**
     * Never null when built by getCacheInfo; "" when the type is unknown.
     */
    public final String fileType;

    public MediaFileInfo(String fileType) {
        this.fileType = fileType;
    }
}
