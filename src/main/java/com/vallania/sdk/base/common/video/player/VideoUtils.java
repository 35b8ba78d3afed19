/*
 * Checks whether a file is a playable video by asking MediaMetadataRetriever for its duration.
 */
package com.vallania.sdk.base.common.video.player;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class VideoUtils {
    private VideoUtils() {}

    /** Whether the file holds a video with a known duration. */
    public static boolean canPlayVideo(File file) {
        if (file == null || !file.exists()) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration or one of 0 means not playable; a non-numeric value throws and is
            // caught as false.
            return duration != null && Long.parseLong(duration) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // The retriever is released on every path, and a failure to release is ignored so it
            // cannot change the answer.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
