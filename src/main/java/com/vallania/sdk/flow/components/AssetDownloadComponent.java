/*
 * Runs in the background as the "asset_download" scene step. It reads the AdResponse from the flow
 * context, starts downloads for the assets configured for its ad type, and blocks on a latch until
 * every awaited asset finishes or one fails. downloadAssets starts the downloads and returns how
 * many are awaited, while their callbacks may already be firing on other threads. execute then
 * creates the latch under the component's lock and folds in any results that arrived early. After
 * the wait it tracks the outcome, sets the response status and reports through finishComponent.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadCallback;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.AssetReadyChecker;
import com.vallania.sdk.base.common.util.LatchHolder;
import com.vallania.sdk.base.common.video.player.VideoUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.config.AssetConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The instance is the lock that guards downloadLatch, finishedEarly and failedEarly, so execute
 * and the download callbacks see one consistent view of them.
 */
@SceneComponent(value = "asset_download", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class AssetDownloadComponent extends BaseComponent {

    /**
     * Created only once downloadAssets returns a positive count; until then, callbacks record into
     * finishedEarly or failedEarly instead. Its released flag marks the wait as over, so later
     * successes no longer count it down.
     */
    public LatchHolder downloadLatch = null;
    /** Downloads that ended before the latch was made; they count once it is. */
    public int finishedEarly;
    /**
     * Set when an awaited asset fails before the latch exists; execute then drains the new latch
     * at once so the wait does not block.
     */
    public boolean failedEarly;
    /**
     * elapsedRealtime when downloading began, used as the base of the m_download_end duration.
     */
    public long startTime;
    /**
     * Kept for finishComponent and for the start tracking in downloadAssets, which read this field
     * rather than a parameter.
     */
    public FlowContext context;

    @Override
    public final void execute(FlowContext context, ComponentCallback callback, JSONObject sceneParams) {
        try {
            this.sceneParams = sceneParams;
            this.context = context;
            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start");
            // A missing response ends the step as failed before any download or tracking starts.
            AdResponse adResponse = (AdResponse) context.get("adResponse");
            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start, adResponse = " + adResponse);
            if (adResponse == null) {
                finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "adResponse is null in context when download asset, Component failed!"));
                return;
            }
            startTime = SystemClock.elapsedRealtime();
            // Holds the first failure reported by an awaited asset; success is decided only by
            // whether this stays null.
            AtomicReference<Exception> downloadExpRef = new AtomicReference<>(null);
            try {
                int downloadCount = downloadAssets(context, adResponse, new DownloadAssetCallback() {
                    @Override
                    public void onResult(boolean isSuccess, boolean isCompleteOnProgress, String url, Serializable o) {
                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] onResult : " + isSuccess + "  completeOnProgress = " + isCompleteOnProgress + "  url = " + url);
                        // Only awaited assets touch the latch; results for cached assets and for
                        // assets not marked completeOnProgress are logged and otherwise ignored,
                        // so their failures do not fail the step.
                        if (isCompleteOnProgress) {
                            try {
                                if (isSuccess) {
                                    synchronized (AssetDownloadComponent.this) {
                                        // A success either counts down the live latch or, before
                                        // the latch exists, is remembered in finishedEarly; once
                                        // the latch is released, successes are dropped so they
                                        // cannot touch a finished wait.
                                        if (downloadLatch != null && !downloadLatch.released) {
                                            downloadLatch.latch.countDown();
                                        } else if (downloadLatch == null) {
                                            finishedEarly++;
                                        }
                                    }
                                } else {
                                    // Only an Exception payload is recorded, and compareAndSet
                                    // keeps the first one when several assets fail.
                                    if (o instanceof Exception) {
                                        Exception exception = (Exception) o;
                                        downloadExpRef.compareAndSet(null, exception);
                                    }
                                    synchronized (AssetDownloadComponent.this) {
                                        // Any failure ends the wait at once: the latch is drained
                                        // to zero so await returns without waiting for the
                                        // remaining downloads. Before the latch exists, the flag
                                        // hands this over to execute.
                                        if (downloadLatch != null) {
                                            downloadLatch.released = true;
                                            while (downloadLatch.latch.getCount() > 0) {
                                                downloadLatch.latch.countDown();
                                            }
                                        } else {
                                            failedEarly = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  downloadExpRef onResult Failed: " + e);
                            }
                        }
                    }
                });
                // Zero awaited downloads skips waiting entirely, for example when all assets were
                // cached or no config matched; the result then rests only on a failure already
                // recorded.
                if (downloadCount > 0) {
                    synchronized (this) {
                        // Built under the same lock as the callbacks, so no result is lost between
                        // the count being known and the latch existing. Example: three awaited
                        // assets with one already finished give a latch of 3, counted down once
                        // here, so await waits for the remaining 2.
                        this.downloadLatch = new LatchHolder(downloadCount);
                        for (int i = 0; i < finishedEarly; i++) {
                            downloadLatch.latch.countDown();
                        }
                        // A failure that arrived before the latch existed opens it immediately.
                        if (failedEarly) {
                            downloadLatch.released = true;
                            while (downloadLatch.latch.getCount() > 0) {
                                downloadLatch.latch.countDown();
                            }
                        }
                    }
                    // Blocks this background thread until every awaited asset succeeds or the
                    // first failure drains the latch.
                    downloadLatch.latch.await();
                }
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  downloadExpRef Failed: " + e);
            } finally {
                // However the wait ends, the latch is marked released and drained, so callbacks
                // arriving later do not count it down.
                if (downloadLatch != null && downloadLatch.latch.getCount() >= 0) {
                    downloadLatch.released = true;
                    while (downloadLatch.latch.getCount() > 0) {
                        downloadLatch.latch.countDown();
                    }
                }
            }
            Exception exception = downloadExpRef.get();
            // Success means no awaited asset reported an exception; a latch reaching zero does not
            // by itself decide it.
            boolean isComponentSuccess = exception == null;

            trackDownloadEnd(adResponse, context, isComponentSuccess);

            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], Component Finished, isComponentSuccess = " + isComponentSuccess);
            // On failure the response gets status 2, and a shared DatabaseApiProvider, created
            // here if absent, runs an "update" call for this context.
            adResponse.setStatus(isComponentSuccess ? 1 : 2);
            if (!isComponentSuccess) {
                ApiProviderManager manager = ApiProviderManager.getInstance();
                if (manager.databaseApiProvider == null) {
                    manager.databaseApiProvider = new DatabaseApiProvider();
                }
                manager.databaseApiProvider.execute("update", 2, null, context, true, null);
            }

            // The error is built only when an exception was recorded, and it carries that
            // exception's message.
            finishComponent(
                    callback
                    , isComponentSuccess
                    , exception == null ? null : ComponentError.createCustomInternalMsg(20106, "download Exp " + exception.getMessage())
            );
        } catch (Exception e) {
            // An unexpected exception in the steps above still reports a failed result to the
            // callback.
            VallaniaLog.log(CUSTOM_WITH_THROWABLE, "Failed to download assets", e);
            finishComponent(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to download assets " + e.getMessage()));
        }
    }

    /**
     * Marks the context's load_campaign_status as finish, then hands the result to handleResult.
     * If that throws, it is retried once as a failure carrying the exception message.
     */
    public final void finishComponent(ComponentCallback callback, boolean isSuccess, ComponentError componentError) {
        try {
            if (context != null) {
                context.put("load_campaign_status", "finish");
            }
            handleResult(callback, isSuccess, componentError, context);
        } catch (Exception e) {
            handleResult(callback, false, ComponentError.createCustomInternalMsg(20106, "Failed to callBack " + e.getMessage()), context);
        }
    }

    /**
     * Sends a load_lifecycle event naming success or failure, a load_ready event on success only,
     * and m_download_end with the time since startTime and the status. Tracking errors are logged
     * and do not change the result.
     */
    public final void trackDownloadEnd(AdResponse adResponse, FlowContext context, boolean isComponentSuccess) {
        try {
            TrackManager.getInstance().track(new TrackEventData(adResponse, context, "load_lifecycle").putData("site", isComponentSuccess ? "asset_download_success" : "asset_download_failed"));
            if (isComponentSuccess) {
                // The load_ready duration is the time since the context's loadStartTime, or 0 when
                // the context is null or the stored start is 0.
                Long loadStartTime = context == null ? 0L : (Long) context.get("loadStartTime");
                TrackManager.getInstance().track(new TrackEventData(adResponse, context, "load_ready").putData("duration", loadStartTime == 0L ? 0L : SystemClock.elapsedRealtime() - loadStartTime));
            }
            TrackManager.getInstance().track(new TrackEventData(adResponse, context, "m_download_end").putData("duration", SystemClock.elapsedRealtime() - startTime).putData("status", isComponentSuccess ? "success" : "failed"));
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  trackDownloadEnd Failed: " + e);
        }
    }

    /**
     * Returns how many downloads execute must wait for, counting only assets marked
     * completeOnProgress that were not found in the cache. It returns 0 without downloading when
     * the context is null, the ad type has no asset type config, or parsing yields no assets.
     * Download callbacks may fire before it returns.
     */
    public final int downloadAssets(FlowContext context, AdResponse adResponse, DownloadAssetCallback callback) {
        if (context == null) {
            return 0;
        }
        String adType = adResponse.getAdType();
        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] \u5e7f\u544a\u7c7b\u578b: " + adType);

        // The asset types to fetch are looked up by ad type in the flow configuration.
        JSONArray assetTypeConfig = AssetReadyChecker.getAssetTypes(adType, context.config);

        if (assetTypeConfig == null || assetTypeConfig.length() == 0) {
            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] \u672a\u627e\u5230\u8d44\u6e90\u7c7b\u578b\u914d\u7f6e\uff0c\u8df3\u8fc7\u4e0b\u8f7d");
            return 0;
        }

        ArrayList<AssetConfig> assetConfigs = AssetConfig.parse(adResponse, assetTypeConfig);
        if (assetConfigs.isEmpty()) {
            return 0;
        }
        int downloadCount = 0;
        FlowContext contextObj = this.context;
        // Start tracking is best effort; a failure here is only logged.
        try {
            TrackManager.getInstance().track(new TrackEventData(adResponse, contextObj, "m_download_start").putData("start_downloading_asset", "start downloading asset").putData("start_downloading_time", System.currentTimeMillis()));
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  trackDownloadStart Failed: " + e);
        }

        for (AssetConfig assetConfig : assetConfigs) {
            if (assetConfig != null) {
                try {
                    Object field = assetConfig.field;
                    String checkField = assetConfig.checkField;
                    int progressThreshold = assetConfig.progressThreshold;
                    boolean isCompleteOnProgress = assetConfig.completeOnProgress;
                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start, field = " + field);

                    // An invalid or empty url is reported as a failure. For an awaited asset the
                    // loop stops and returns the count so far, because that failure already ends
                    // the wait.
                    if (field == null || !(field instanceof String) || TextUtils.isEmpty((CharSequence) field)) {
                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start, field is not valid, continue");
                        callback.onResult(false, isCompleteOnProgress, "", new Exception("field is not valid, field = " + field));
                        if (isCompleteOnProgress) {
                            return downloadCount;
                        }
                        continue;
                    }
                    // isAssetFInish lets the asset report success at most once, and isCanCallBack
                    // stops early completion from progress once a video is found unplayable.
                    AtomicBoolean isAssetFInish = new AtomicBoolean(false);
                    AtomicBoolean isCanCallBack = new AtomicBoolean(true);
                    String url = (String) field;
                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start, request, url = " + url);

                    try {
                        // A cached file that still exists is reported as a non-awaited success,
                        // and it is neither downloaded nor counted.
                        if (FileCache.isCached(100, url)) {
                            File file = FileCache.getCacheFile(url);
                            if (file != null && file.exists()) {
                                callback.onResult(true, false, url, 100);
                                continue;
                            }
                        }
                        // Only awaited assets add to the returned count; the others download in
                        // the background without holding up the step.
                        if (isCompleteOnProgress) {
                            downloadCount++;
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent] start, check cache Exception, e = " + e);
                        // A cache lookup error is handled like an invalid url.
                        callback.onResult(false, isCompleteOnProgress, "", new Exception("check cache Exception, field = " + field + "   e = " + e));
                        if (isCompleteOnProgress) {
                            return downloadCount;
                        }
                        continue;
                    }

                    try {
                        DownloadCallback downloadCallback = new DownloadCallback() {
                            @Override
                            public void onFinish(int progress, String checkField, String url) {
                                // compareAndSet lets only the first of early completion and
                                // onSuccess report the asset.
                                if (isAssetFInish.compareAndSet(false, true)) {
                                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], asset finish , url = " + url + "   progress = " + progress);
                                    callback.onResult(true, isCompleteOnProgress, url, progress);
                                }
                            }

                            @Override
                            public void onProgress(int progress, String checkField, String url) {
                                VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], onProgress, url = " + url + "   progress = " + progress);
                                // Reaching progressThreshold can complete the asset before the
                                // download ends. Example: with a threshold of 30, a progress
                                // update of 40 finishes a non-video asset immediately.
                                if (progress >= progressThreshold && !isAssetFInish.get()) {
                                    if (!isCanCallBack.get()) {
                                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], onProgress, can not callback when progressing");
                                        return;
                                    }
                                    // Video completes early only if the partially cached file has
                                    // an mp4 mime type and VideoUtils says it can play. Otherwise
                                    // early checks stop for good and the asset waits for
                                    // onSuccess.
                                    if (TextUtils.equals(checkField, "video")) {
                                        boolean canPlayVideo = false;
                                        try {
                                            String type = FileCache.getMimeType(url);
                                            if(!TextUtils.isEmpty(type) && TextUtils.equals(type.toLowerCase(),"video/mp4")) {
                                                File videoFile = FileCache.getCacheFile(url);
                                                canPlayVideo = VideoUtils.canPlayVideo(videoFile);
                                            }
                                        } catch (Exception e) {
                                            VallaniaLog.log(CUSTOM, "    >> [VideoUtils]  canPlayVideo Failed: " + e);
                                        }
                                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], onProgress, canPlayVideo = " + canPlayVideo);
                                        if (canPlayVideo) {
                                            onFinish(progress, checkField, url);
                                        } else {
                                            isCanCallBack.set(false);
                                        }
                                    } else {
                                        onFinish(progress, checkField, url);
                                    }
                                }
                            }
                        };

                        // onSuccess finishes the asset with progress 100 through onFinish,
                        // bypassing both the threshold and the video check.
                        FileDownloadManager.downloadFile(url, new FileDownloadCallback() {
                            @Override
                            public void onSuccess(String url, String fileLocalPath) {
                                downloadCallback.onFinish(100, checkField, url);
                            }

                            @Override
                            public void onProgress(String url, int progress) {
                                downloadCallback.onProgress(progress, checkField, url);
                            }

                            @Override
                            public void onFailed(String url, String errorCode) {
                                // Failed video or zip downloads are reported as finished with
                                // progress 0, so they count as success for the wait. Any other
                                // type reports a failure, which ends the wait when the asset is
                                // awaited.
                                if ("video".equals(checkField) || "zip".equals(checkField)) {
                                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], download failed but continue, type = " + checkField + "   eCode = " + errorCode);
                                    downloadCallback.onFinish(0, checkField, url);
                                } else {
                                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent], download failed, type = " + checkField + "   eCode = " + errorCode);
                                    callback.onResult(false, isCompleteOnProgress, url, new Exception("download failed, code = " + errorCode));
                                }
                            }
                        });
                    } catch (Exception e) {
                        VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  assetType traverse Failed: " + e);
                    }
                } catch (Exception e) {
                    VallaniaLog.log(CUSTOM, "    >> [AssetDownloadComponent]  assetType traverse Failed: " + e);
                }
            }
        }
        return downloadCount;
    }

    /**
     * isCompleteOnProgress tells the receiver whether the asset is awaited; data carries the
     * progress as an Integer on success or the Exception on failure.
     */
    public interface DownloadAssetCallback {
        void onResult(boolean isSuccess, boolean isCompleteOnProgress, String url, Serializable data);
    }

    /**
     * Adapter for one asset between FileDownloadManager callbacks and DownloadAssetCallback;
     * checkField selects the video and zip handling.
     */
    public interface DownloadCallback {
        void onFinish(int progress, String checkField, String url);

        void onProgress(int progress, String checkField, String url);
    }
}
