/*
 * Wraps an ExoPlayer so that a video at a URL plays from a locally cached file on a given
 * SurfaceView or TextureView, and reports state, progress, size, first frame and errors to
 * listeners. prepare either takes the cached file through a background cache lookup or waits for a
 * download, then builds the player on the main thread; each public call hops to the main thread
 * through runOnUiThread and does its work in the matching Impl method. The inner listener drives
 * the shared PlayStateMachine. Two delayed watchdogs rebuild the player, at most twice per
 * instance, when buffering stalls or no frame appears, and a decoder error makes the rebuild
 * prefer extension renderers. Callers set listeners, then call prepare, then start; a start issued
 * before the player is ready is remembered.
 */
package com.vallania.sdk.video.player;

import static com.vallania.sdk.base.common.logging.VallaniaLog.SdkLogEvent.CUSTOM;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.google.android.exoplayer2.video.VideoSize;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadCallback;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.player.PlayStateMachine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayerImpl implements IVideoPlayer {
    private static final String TAG = "VideoPlayerManager";
    /**
     * Delay in milliseconds after READY within which a first frame must render; otherwise
     * renderResetPlayer rebuilds the player.
     */
    private static final long RENDER_RESET_DELAY = 1000;
    /**
     * Delay after the first BUFFERING state of a player within which READY must arrive; otherwise
     * bufferResetPlayer rebuilds it (6 * 1000 = 6000 ms).
     */
    private static final long BUFFER_RESET_DELAY = 6 * 1000;
    /**
     * Upper bound on resetPlayer rebuilds; resetRetryCount is never lowered, so an instance
     * rebuilds at most twice in its lifetime.
     */
    private static final int MAX_RETRY_COUNT = 2;
    protected static final int MSG_UPDATE_PROGRESS = 0x01;
    /**
     * Period of the progress tick in milliseconds, so onProgressChanged fires at most about ten
     * times a second, and only when the position moved.
     */
    protected static final int MSG_UPDATE_PROGRESS_INTERVAL = 100;
    public final Context context;
    // 播放状态管理
    public final PlayStateMachine stateMachine = new PlayStateMachine(this);
    /**
     * Main-thread handler whose message callback queues the next tick before updating progress;
     * that order lets updatePlayingProgress cancel the tick it just queued once the end is
     * reached.
     */
    protected final Handler videoProgressHandler;
    /**
     * These are two separate Runnable objects for the same method, because Handler.removeCallbacks
     * matches by identity: READY cancels only the buffering watchdog and the first frame cancels
     * only the render watchdog.
     */
    final Runnable bufferResetPlayer = this::resetPlayer;
    final Runnable renderResetPlayer = this::resetPlayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that resetPlayer can reload the same video from the cache.
     */
    public String mVideoUrl;
    public View view;
    // 回调
    private OnErrorListener mOnErrorListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnBufferingListener mOnBufferingListener;
    private OnProgressListener mOnProgressListener;
    private OnFirstFrameListener mOnFirstFrameListener;
    private OnPlayerStateChangeListener mOnStateChangeListener;
    // 播放器对象
    private ExoPlayer player;
    public ExoPlayerListener playerListener;
    // 播放状态
    private boolean isCreatePlayer = false;
    /**
     * Set by the first rendered frame and never cleared in this class, so it survives rebuilds;
     * until it is true, errors are reported with source 10 and the watchdogs may rebuild.
     */
    private boolean isRenderFirst = false;
    private int resetRetryCount = 0;
    private boolean isSoftDecode = false;
    /**
     * Last position reported to the progress listener; it starts at 0, so a position of 0 is never
     * reported.
     */
    private long lastPosition;
    /**
     * Volume reapplied to every newly built player; it starts at 0, so a player is muted until
     * setVolume is called.
     */
    private float mVolume = 0;
    /**
     * Set by start and cleared by pause; when the player reaches READY it calls start again, so a
     * start issued before preparation finishes still begins playback.
     */
    public boolean resume;
    /**
     * Single worker used by runOnBackgroundThread for cache lookups requested from the main
     * thread.
     */
    private ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();
    private DataSource.Factory dataSourceFactory;

    public VideoPlayerImpl(Context context) {
        this.context = context;
        this.videoProgressHandler = new Handler(Looper.getMainLooper(), msg -> {
            VideoPlayerImpl.this.videoProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, MSG_UPDATE_PROGRESS_INTERVAL);
            updatePlayingProgress();
            return true;
        });
        // 初始化状态机
        stateMachine.reset();
        VallaniaLog.log(CUSTOM, "VideoPlayerImpl instance created");
    }

    /**
     * Returns the array it is given; the ExtractorsFactory lambda in getFactory uses it to hand
     * the prebuilt extractors to ExoPlayer.
     */
    public static Extractor[] identityArray(Extractor[] extractorArranged) {
        return extractorArranged;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        VallaniaLog.log(CUSTOM, "player finalize");
    }

    /**
     * All reported errors pass through here. Nothing is reported once playback has COMPLETED;
     * otherwise the state machine is marked failed and the error listener gets the source, code
     * and message. An exception thrown by the listener is logged, not propagated.
     */
    private void callbackPlayerError(int source, int errorCode, String errorMsg) {
        try {
            if (stateMachine.getState() == PlayState.COMPLETED) {
                return;
            }// 如果准备拉取失败，则当作是渲染失败处理
            VallaniaLog.log(CUSTOM, "player error, type = " + source + "   errorCode = " + errorCode + "   errorMsg = " + errorMsg);
            // Whatever ExoPlayer reported, e.g. a source error of type 0 that arrives before the
            // first frame reaches the listener as 10.
            if (!isRenderFirst) {
                source = 10;
            }
            // 更新状态机
            stateMachine.onFailed();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, source, errorCode, errorMsg);
            }

        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "callbackPlayerError, Exception = " + e);
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            //
        }
        return -1;
    }

    @Override
    public long getDuration() {
        try {
            if (player != null) {
                return player.getDuration();
            }
        } catch (Exception e) {
            //
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // Mirrors ExoPlayer's own isPlaying: 3 is Player.STATE_READY, play-when-ready is set,
            // and suppression reason 0 means none.
            if (player != null && player.getPlaybackState() == 3 && player.getPlayWhenReady()
                    && player.getPlaybackSuppressionReason() == 0) {
                isPlaying = true;
            }

        } catch (Exception e) {
            //
        }
        return isPlaying;
    }

    @Override
    public void pause() {
        // Cleared before the pause is posted, so a later READY does not restart playback.
        resume = false;
        runOnUiThread(this::pauseImpl);
    }

    @Override
    public void prepare(String videoUrl, View view) {
        try {
            if (!(view instanceof SurfaceView || view instanceof TextureView)) {
                throw new IllegalArgumentException("Parameter must be either SurfaceView or TextureView");
            }
            if (TextUtils.isEmpty(videoUrl)) {
                throw new IllegalArgumentException("Video Url is not empty!");
            }
            VallaniaLog.log(CUSTOM, "prepare player, state = " + stateMachine.getState() + "   videoUrl = " + videoUrl);
            this.mVideoUrl = videoUrl;
            this.view = view;
            if (stateMachine.getState() == PlayState.IDLE) {
                // Both calls run. If the file is already cached, the download is skipped and
                // obtainVideoFile prepares from the cache; otherwise the download's success or
                // failure callback does the preparing.
                continueDownloadVideo(videoUrl);
                obtainVideoFile(videoUrl, file -> runOnUiThread(() -> prepareImpl(file)));
            }
        } catch (Exception e) {
            catchHandle(1001, "Error prepareVideo", e);
        }
    }

    @Override
    public void release() {
        VallaniaLog.log(CUSTOM, "release player, playState = " + stateMachine.getState());
        try {
            // Pending ticks and both watchdogs are removed before the RELEASE check, so they are
            // cleared even when the player is already released.
            videoProgressHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacks(bufferResetPlayer);
            mainHandler.removeCallbacks(renderResetPlayer);
        } catch (Exception e) {
            //
        }
        if (stateMachine.getState() == PlayState.RELEASE) {
            return;
        }
        runOnUiThread(this::releaseImpl);
    }

    @Override
    public void seekTo(long milliseconds) {
        runOnUiThread(() -> seekToImpl(milliseconds));
    }

    @Override
    public void setOnBufferingListener(OnBufferingListener listener) {
        this.mOnBufferingListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnFirstFrameListener(OnFirstFrameListener listener) {
        this.mOnFirstFrameListener = listener;
    }

    @Override
    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateMachine.setOnStateChangeListener(listener);
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        this.mOnProgressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
    }


    @Override
    public void setVolume(float volume) {
        runOnUiThread(() -> setVolumeImpl(volume));
    }

    @Override
    public void start() {
        try {
            VallaniaLog.log(CUSTOM, "start player, playState = " + stateMachine.getState());
            resume = true;
            // resume is set before this check, so a start refused in IDLE still plays once the
            // player reports READY.
            if (stateMachine.getState() == PlayState.IDLE || stateMachine.getState() == PlayState.FAILED
                    || stateMachine.getState() == PlayState.RELEASE) {
                VallaniaLog.log(CUSTOM, "start player, but player state error");
                return;
            }
            runOnUiThread(this::startImpl);
        } catch (Exception e) {
            catchHandle(1002, "Error resumeVideo", e);
        }
    }

    public final void pauseImpl() {
        // Stops progress ticks, then clears play-when-ready only if the player is actually playing
        // by the same test as isPlaying; onIsPlayingChanged then moves the state machine to
        // paused.
        VallaniaLog.SdkLogEvent event = VallaniaLog.SdkLogEvent.CUSTOM;
        VallaniaLog.log(event, "pause player, playState = " + stateMachine.getState());
        try {
            videoProgressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            ExoPlayer player = this.player;
            if (player != null) {
                if (player.getPlaybackState() == 3 && player.getPlayWhenReady()
                        && player.getPlaybackSuppressionReason() == 0) {
                    this.player.setPlayWhenReady(false);
                    VallaniaLog.log(event, "pause player, paused");
                }
            }
        } catch (Throwable e) {
            catchHandle(1003, "Error pauseVideo", e);
        }
    }

    /**
     * Builds the player once and attaches the stored view as its surface. A null file makes
     * createPlayerImpl throw, which is reported with code 1001.
     */
    public final void prepareImpl(File file) {
        try {
            createPlayerImpl(file);
            if (view instanceof SurfaceView) {
                this.player.setVideoSurfaceView((SurfaceView) view);
            }
            if (view instanceof TextureView) {
                this.player.setVideoTextureView((TextureView) view);
            }
            VallaniaLog.SdkLogEvent event = VallaniaLog.SdkLogEvent.CUSTOM;
            VallaniaLog.log(event, "prepare call exo player prepare");
            stateMachine.onPrepare();
            // Keeps ExoPlayer from starting by itself on READY; the READY handler starts it only
            // if resume is set.
            this.player.setPlayWhenReady(false);
            this.player.prepare();
            VallaniaLog.log(event, "prepare call exo player prepare success");
        } catch (Throwable e) {
            catchHandle(1001, "Error prepareVideo", e);
        }
    }

    /**
     * Detaches the listener first so that stopping produces no state callbacks, then stops, clears
     * the surface and releases. Each of the first three steps is guarded on its own, so one
     * failure does not skip the release. The state machine moves to RELEASE only when a player
     * existed, and errors here are logged without reaching the error listener.
     */
    public final void releaseImpl() {
        try {
            ExoPlayer player = this.player;
            if (player != null) {
                if (playerListener != null) {
                    player.removeListener(playerListener);
                }
                try {
                    this.player.setPlayWhenReady(false);
                } catch (Throwable e) {
                    //
                }
                try {
                    this.player.stop();
                } catch (Throwable e) {
                    //
                }
                try {
                    this.player.clearVideoSurface();
                } catch (Throwable e) {
                    //
                }
                this.player.release();
                stateMachine.onRelease();
                VallaniaLog.log(CUSTOM, "release player, released, playState = " + stateMachine.getState());
            }
        } catch (Throwable e) {
            catchHandle(1005, "Error releasePlayer", e, false);
        }
    }

    /**
     * Rebuilds the player only while fewer than MAX_RETRY_COUNT rebuilds were done, no frame has
     * rendered and the player is not released. It runs on the main thread, from a watchdog or from
     * the error path, so release runs releaseImpl inline before the state machine is reset and
     * isCreatePlayer is cleared. With the count at 2 it does nothing.
     */
    public final void resetPlayer() {
        if (resetRetryCount < MAX_RETRY_COUNT) {
            try {
                if (!isRenderFirst && stateMachine.getState() != PlayState.RELEASE) {
                    VallaniaLog.log(CUSTOM, " resetPlayer retryCount=" + resetRetryCount);
                    resetRetryCount++;
                    release();
                    stateMachine.reset();
                    isCreatePlayer = false;
                    // Only a cached file is prepared here; obtainVideoFile calls back only for a
                    // cached URL, and this path starts no download.
                    obtainVideoFile(mVideoUrl, file -> runOnUiThread(() -> prepareImpl(file)));
                }
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "resetPlayer\uff1a" + e);
            }
        }
    }

    /**
     * Clamps the target into [0, duration - 2] before seeking within the current item: for a 10000
     * ms video, 12000 becomes 9998 and -5 becomes 0. Failures are only logged.
     */
    public final void seekToImpl(long position) {
        try {
            VallaniaLog.log(CUSTOM, "seekTo, position = " + position);
            ExoPlayer player = this.player;
            if (player != null) {
                long maxPosition = player.getDuration() - 2L;
                if (position > maxPosition) {
                    position = maxPosition;
                }
                long target = position <= 0L ? 0L : position;
                ExoPlayer player1 = this.player;
                player1.seekTo(player1.getCurrentMediaItemIndex(), target);
            }
        } catch (Throwable e) {
            catchHandle(1006, "Error seekTo", e, false);
        }
    }

    /**
     * Stores the volume even when there is no player, so createPlayerImpl can apply it once the
     * player is built.
     */
    public final void setVolumeImpl(float volume) {
        try {
            this.mVolume = volume;
            VallaniaLog.log(CUSTOM, "setVolume, volume = " + volume);
            ExoPlayer player = this.player;
            if (player != null) {
                player.setVolume(volume);
            }
        } catch (Throwable e) {
            catchHandle(1007, "Error setVolume", e, false);
        }
    }

    /**
     * Outside COMPLETED, this sets play-when-ready unless the player is already playing and
     * restarts the progress ticks; it removes any pending tick first so that only one chain runs.
     * In COMPLETED it instead seeks to 2 ms before the end, e.g. to 4998 for a 5000 ms video, and
     * skips the seek when the duration is 2 ms or less.
     */
    public final void startImpl() {
        try {
            if (stateMachine.getState() != PlayState.COMPLETED) {
                ExoPlayer player = this.player;
                if (player != null && (player.getPlaybackState() != 3 || !player.getPlayWhenReady()
                        || player.getPlaybackSuppressionReason() != 0)) {
                    this.player.setPlayWhenReady(true);
                }
                videoProgressHandler.removeMessages(MSG_UPDATE_PROGRESS);
                videoProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, MSG_UPDATE_PROGRESS_INTERVAL);
                VallaniaLog.log(CUSTOM, "start player, started");
                return;
            }
            VallaniaLog.log(CUSTOM, "start player, but player completed,  seek to end");
        } catch (Throwable e) {
            catchHandle(1002, "Error resumeVideo", e);
            return;
        }
        try {
            long duration = this.player.getDuration();
            if (duration > 2L) {
                ExoPlayer player = this.player;
                player.seekTo(player.getCurrentMediaItemIndex(), duration - 2L);
            }
        } catch (Throwable e) {
            //
        }
    }

    /**
     * Stops the tick chain once the position reaches the duration; this also covers the case with
     * no player, where both getters return -1. The listener is called only when the position
     * changed since the last report, and the position is capped at the duration, so a reading of
     * 5030 against 5000 is reported as 5000.
     */
    public final void updatePlayingProgress() {
        try {
            long currentPosition = getCurrentPosition();
            long duration = getDuration();
            if (currentPosition >= duration) {
                videoProgressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            if (lastPosition != currentPosition) {
                if (currentPosition > duration) {
                    currentPosition = duration;
                }
                lastPosition = currentPosition;
                if (mOnProgressListener != null) {
                    mOnProgressListener.onProgressChanged(this, currentPosition, duration);
                }
                VallaniaLog.log(CUSTOM, "updatePlayingProgress\uff1a" + currentPosition + "ms / " + duration + "ms");
            }
        } catch (Throwable e) {
            catchHandle(1004, "Error updatePlayingProgress", e);
        }
    }

    /**
     * Downloads the URL when it is not cached yet. On success the downloaded file is prepared on
     * the main thread. On failure, prepareImpl(null) makes createPlayerImpl throw, so the error
     * listener gets code 1001. Both act only while the state is still IDLE.
     */
    private void continueDownloadVideo(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!FileCache.isCached(100, url)) {
                FileDownloadManager.downloadFile(url, new FileDownloadCallback() {
                    @Override
                    public void onSuccess(String fileUrl, String localPath) {
                        runOnUiThread(() -> {
                            if (stateMachine.getState() == PlayState.IDLE) prepareImpl(new File(localPath));
                        });
                    }

                    @Override
                    public void onProgress(String fileUrl, int progress) {
                        // Download progress is forwarded as a buffering update directly on the
                        // calling thread, without posting to the main thread.
                        if (mOnBufferingListener != null) mOnBufferingListener.onBufferingUpdate(VideoPlayerImpl.this, progress);
                    }

                    @Override
                    public void onFailed(String fileUrl, String errorCode) {
                        runOnUiThread(() -> {
                            if (stateMachine.getState() == PlayState.IDLE) prepareImpl(null);
                        });
                    }
                });
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * An empty URL delivers null to the callback on the main thread, which makes prepareImpl
     * report an error; otherwise the cache check runs off the main thread.
     */
    private void obtainVideoFile(String url, Consumer<File> callback) {
        VallaniaLog.log(CUSTOM, " play video url = " + url);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                runOnUiThread(() -> callback.accept(null));
            }
            return;
        }
        // A video not cached yet is prepared by continueDownloadVideo once its download ends.
        runOnBackgroundThread(() -> {
            if (FileCache.isCached(100, url)) callback.accept(FileCache.getCacheFile(url));
        });
    }

    /**
     * Builds the ExoPlayer once per isCreatePlayer cycle; resetPlayer clears the flag so a rebuild
     * can happen. The player runs on the main looper, the same thread runOnUiThread uses for every
     * player call, and gets a new ExoPlayerListener, so each build has its own first-buffer
     * watchdog.
     */
    private void createPlayerImpl(File videoFile) {
        if (isCreatePlayer) {
            return;
        }
        if (videoFile == null) {
            throw new IllegalArgumentException("video file is invalid");
        }

        Context context1 = context;

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context1);
        // 不限制解码器选取
        renderersFactory.setEnableDecoderFallback(true);
        // 是否指定软解码
        if (isSoftDecode) {
            // Set only after a MediaCodec error in handlePlayerError, so only rebuilds that follow
            // such an error prefer extension renderers.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        }
        player = new ExoPlayer.Builder(context1, renderersFactory)
                .setTrackSelector(new DefaultTrackSelector(context1))
                .setLooper(Looper.getMainLooper())
                .build();
        playerListener = new ExoPlayerListener();
        player.addListener(playerListener);
        Context context = this.context;
        // Falls back to ? when the package lookup fails; the result has the form
        // mediasdk/<versionName> (Linux;Android <release>) followed by the ExoPlayer tag, e.g.
        // mediasdk/1.2 (Linux;Android 13) followed by that tag.
        String userAgent = "?";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {//
        }
        userAgent = "mediasdk" + "/" + userAgent + " (" + "Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.19.1";
        // DefaultDataSource reads file URIs itself and hands only network URIs to the HTTP
        // factory.
        dataSourceFactory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));

        // The media source is always built from the local file, never from the original URL.
        Uri fileUri = Uri.fromFile(videoFile);
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, getFactory())
                .createMediaSource(MediaItem.fromUri(fileUri));
        player.setMediaSource(mediaSource);

        // Applies the stored volume to the new player.
        setVolume(mVolume);
        isCreatePlayer = true;
        VallaniaLog.log(CUSTOM, "ExoPlayer created");
    }

    /**
     * Supplies a fixed extractor list for progressive playback; ExoPlayer sniffs the extractors in
     * array order, so fragmented MP4 is tried before plain MP4.
     */
    private com.google.android.exoplayer2.extractor.ExtractorsFactory getFactory() {
        Extractor[] mKits = {
                new FragmentedMp4Extractor(),
                new Mp4Extractor(),
                new MatroskaExtractor(),
                new TsExtractor(),
                new AdtsExtractor(),
                new Mp3Extractor()
        };
        return () -> identityArray(mKits);
    }

    /**
     * Builds a readable message by error type before reporting. A renderer error caused by
     * MediaCodec.CodecException turns on extension-preferring decoding and calls resetPlayer, then
     * returns without reporting, even when resetPlayer does nothing because retries ran out or a
     * frame already rendered. Source errors get HTTP detail, e.g. a 404 response becomes
     * HTTP_ERROR Status code: 404.
     */
    private void handlePlayerError(ExoPlaybackException error) {
        String errorMsg = error.getMessage();
        Object cause;
        int errorCode = error.errorCode;
        int source = error.type;//0 = SOURCE_ERROR,1 = RENDER_ERROR,2 = UNEXPECTED_ERROR,3 = REMOTE_ERROR.
        VallaniaLog.log(CUSTOM, "player error, type = " + source + "   errorCode = " + errorCode + "   errorMsg = " + errorMsg);
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            cause = error.getCause();
            VallaniaLog.log(CUSTOM, "player error, Render error :" + ((Exception) cause).getMessage() + "  renderException = " + cause);
            if (cause instanceof MediaCodec.CodecException) {
                VallaniaLog.log(CUSTOM, "player error, use softdecode, reset player");
                isSoftDecode = true;
                resetPlayer();
                return;
            }
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            cause = error.getCause();
            IOException sourceException = (IOException) cause;
            if (sourceException instanceof HttpDataSourceException) {
                HttpDataSourceException httpError =
                        (HttpDataSourceException) sourceException;
                if (httpError instanceof InvalidResponseCodeException) {
                    InvalidResponseCodeException responseError =
                            (InvalidResponseCodeException) httpError;
                    errorMsg = "HTTP_ERROR Status code: " + responseError.responseCode;
                } else {
                    errorMsg = "HTTP_ERROR " + httpError.getMessage();
                }
            } else if (sourceException instanceof FileNotFoundException) {
                // Appended to ExoPlayer's message rather than replacing it, unlike the HTTP
                // branches.
                errorMsg += "FILE_NOT_FOUND";
            } else {
                errorMsg += sourceException.getMessage();
            }
            VallaniaLog.log(CUSTOM, "player error, Source error: " + errorMsg + "  sourceException = " + cause);

        } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            cause = error.getCause();
            RuntimeException unexpectedException = (RuntimeException) cause;
            VallaniaLog.log(CUSTOM, "player error, Unexpected error: " + unexpectedException.getMessage() + "   unexpectedException = " + cause);
        } else {
            VallaniaLog.log(CUSTOM, "player error, Remote error: " + errorMsg + "   error = " + error);
        }
        callbackPlayerError(source, errorCode, errorMsg);
    }

    /**
     * Runs the task inline when already off the main thread, swallowing any Throwable; from the
     * main thread it hands the task to the single background executor.
     */
    private void runOnBackgroundThread(final Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //!在主线程
            try {
                runnable.run();
            } catch (Throwable e) {
                //
            }
        } else {
            //在主线程
            mBackgroundExecutor.execute(runnable);
        }
    }

    /**
     * Posts from other threads and runs inline on the main thread. An inline run catches
     * Exception, while a posted runnable executes unguarded on the handler. Because of the inline
     * path, a call made on the main thread finishes before this returns.
     */
    public final void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //!在主线程
            mainHandler.post(runnable);
        } else {
            //在主线程
            try {
                runnable.run();
            } catch (Exception e) {
                //
            }
        }
    }

    /**
     * Used for the watchdogs; a null runnable is ignored.
     */
    private void runOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Logs a caught failure unless playback has already completed. When handlePlayError is true,
     * it also reports the failure with source 11 and the extra code as error code, appending the
     * exception message, e.g. Error prepareVideo:<message>. callbackPlayerError may still replace
     * 11 with 10 before the first frame.
     */
    private void catchHandle(int extraCode, String message, Throwable e, boolean handlePlayError) {
        if (stateMachine.getState() != PlayState.COMPLETED) {
            VallaniaLog.log(CUSTOM, "player error, Catch error: extraCode = " + extraCode + "   message = " + message + "   e = " + e);
            try {
                if (handlePlayError) {
                    if (e != null) {
                        message += ":" + e.getMessage();
                    }
                    callbackPlayerError(11, extraCode, message);
                }
            } catch (Exception e2) {
                VallaniaLog.log(CUSTOM, "catchHandle, Exception = " + e2);
            }
        }
    }

    /**
     * Always reports; seek, volume and release use the four-argument form with false, so their
     * failures are only logged.
     */
    private void catchHandle(int extraCode, String message, Throwable e) {
        catchHandle(extraCode, message, e, true);
    }

    /**
     * Receives ExoPlayer callbacks on the main looper and turns them into state-machine
     * transitions, watchdog timers and listener calls. Only the playback state, is-playing, error,
     * first-frame and video-size callbacks do anything.
     */
    public class ExoPlayerListener implements Player.Listener {
        /**
         * Each player is built with a new listener, so each build arms the buffering watchdog at
         * most once.
         */
        private boolean isFirstBuffer = true;

        /**
         * Ignores every state change once the player is released or completed.
         */
        private void handlePlayStateChanged(int playbackState) {
            if (stateMachine.getState() == PlayState.RELEASE || stateMachine.getState() == PlayState.COMPLETED) {
                VallaniaLog.log(CUSTOM, "player called onPlaybackStateChanged, but state is finished, playState = " + stateMachine.getState());
                return;
            }
            VallaniaLog.SdkLogEvent event = VallaniaLog.SdkLogEvent.CUSTOM;
            String stateStr;
            VallaniaLog.log(event, "player called onPlaybackStateChanged, state = " + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateStr = "IDLE";

                    break;
                case Player.STATE_BUFFERING:
                    stateStr = "BUFFERING";
                    stateMachine.onBuffering();
                    // Arms the buffering watchdog only on the first BUFFERING of this player and
                    // only while retries remain.
                    if (isFirstBuffer && resetRetryCount < MAX_RETRY_COUNT) {
                        isFirstBuffer = false;
                        runOnUiThread(bufferResetPlayer, BUFFER_RESET_DELAY);
                    }
                    break;
                case Player.STATE_READY:
                    stateStr = "READY";
                    // Reaching READY cancels any pending buffering rebuild.
                    mainHandler.removeCallbacks(bufferResetPlayer);
                    // 如果一段时间内没有渲染出来，则进行重试或更换解码进行尝试
                    if (!isRenderFirst && resetRetryCount < MAX_RETRY_COUNT) {
                        runOnUiThread(renderResetPlayer, RENDER_RESET_DELAY);
                    }
                    // Replays a start requested earlier; start hands off to startImpl, which sets
                    // play-when-ready.
                    if (resume) {
                        start();
                    }
                    break;
                case Player.STATE_ENDED:
                    if (stateMachine.getState() == PlayState.COMPLETED) {
                        return;
                    }
                    stateStr = "ENDED";
                    stateMachine.onCompleted();
                    break;
                default:
                    stateStr = "UNKNOWN";
                    break;
            }

            VallaniaLog.log(event, "player called onPlaybackStateChanged, stateStr" + stateStr);
        }

        @Override
        public void onCues(CueGroup cues) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            try {
                VallaniaLog.log(CUSTOM, "player called onIsPlayingChanged, isPlaying" + isPlaying + "  state = " + stateMachine.getState());
                if (isPlaying) {
                    stateMachine.onStarted();
                } else {
                    stateMachine.onPaused();
                }
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "onIsPlayingChanged, Exception = " + e);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            try {
                handlePlayStateChanged(playbackState);
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "onPlaybackStateChanged, Exception = " + e);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            try {
                if (stateMachine.getState() == PlayState.COMPLETED || stateMachine.getState() == PlayState.RELEASE) { //停止状态，不需要进行回调
                    VallaniaLog.log(CUSTOM, "player called onPlayerError, but state is finished, playState = " + stateMachine.getState());
                    return;
                }
                VallaniaLog.log(CUSTOM, "player called onPlayerError, playState = " + stateMachine.getState() + "  error = " + error);
                // handlePlayerError reads the type and errorCode that only ExoPlaybackException
                // carries.
                handlePlayerError((ExoPlaybackException) error);
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "onPlayerError, Exception = " + e);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRenderedFirstFrame() {
            try {
                VallaniaLog.log(CUSTOM, "player called onRenderedFirstFrame, isRenderFirst = " + isRenderFirst);
                mainHandler.removeCallbacks(renderResetPlayer);
                if (!isRenderFirst) {
                    if (mOnFirstFrameListener != null) {
                        mOnFirstFrameListener.onFirstFrame(VideoPlayerImpl.this);
                    }
                }
                isRenderFirst = true;
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "onRenderedFirstFrame, Exception = " + e);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            try {
                VallaniaLog.log(CUSTOM, "player called onVideoSizeChanged width=" + videoSize.width + ", height=" + videoSize.height);
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(VideoPlayerImpl.this, videoSize.width, videoSize.height);
                }
            } catch (Exception e) {
                VallaniaLog.log(CUSTOM, "onVideoSizeChanged, Exception = " + e);
            }
        }

        /**
         * This override and the ones after it are empty, so these events are ignored.
         */
        @Override
        @Deprecated
        public void onCues(List cues) {
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        }

        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        }

        public void onAudioSessionIdChanged(int audioSessionId) {
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        }

        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        public void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
        }

        @Override
        @Deprecated
        public void onLoadingChanged(boolean isLoading) {
        }

        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        @Override
        public void onMetadata(Metadata metadata) {
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
        }

        @Override
        @Deprecated
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        }

        public void onRepeatModeChanged(int repeatMode) {
        }

        public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        }

        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        }

        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
        }

        @Override
        public void onVolumeChanged(float volume) {
        }
    }
}
