/*
 * Download listener: percent progress, then the saved path or a failure code.
 */
package com.vallania.sdk.base.common.download;

public interface FileDownloadCallback {
    void onSuccess(String url, String localPath);

    void onProgress(String url, int progress);

    void onFailed(String url, String errorCode);
}
