package com.vallania.sdk.base.common.download;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.util.HashUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The folder ad assets are downloaded into, one file per URL.
 */
public final class FileCache {
    /**
     * Volatile, so a folder set by init on one thread is seen by downloads on others.
     */
    public static volatile File cacheDir;
    /**
     * Kept in memory only, so after a restart a file still on disk has no type and getCacheInfo
     * reports "".
     */
    private static final ConcurrentHashMap<String, String> mimeTypes = new ConcurrentHashMap<>();

    private FileCache() {}

    public static void init() {
        Context context = AppContextHolder.getInstance().getContext();
        // Without a context cacheDir stays null, and getCacheFile then uses the bare hash as a
        // relative path.
        if (context != null) {
            File dir = new File(context.getCacheDir(), "vallania_assets");
            // The mkdirs result is not checked; an existing folder is fine.
            dir.mkdirs();
            cacheDir = dir;
        }
    }

    public static File getCacheFile(String url) {
        if (cacheDir == null) init();
        // The name is the hash of the URL, so the same URL always maps to the same file.
        return new File(cacheDir, HashUtil.hash(url));
    }

    /** Whether the asset of the URL is in the cache (resType names its kind; 100 is any file). */
    public static boolean isCached(int resType, String url) {
        File file = getCacheFile(url);
        // An empty file counts as not cached.
        return file.exists() && file.length() > 0;
    }

    /** As isCached; the files are kept as downloaded, so there is nothing to decode. */
    public static boolean isCachedDecoded(int resType, String url) {
        return isCached(resType, url);
    }

    /** The cached asset of the URL, or null when it is not in the cache. */
    public static com.vallania.sdk.base.common.download.model.MediaFileInfo getCacheInfo(String url) {
        if (!isCached(100, url)) return null;
        String type = getMimeType(url);
        return new com.vallania.sdk.base.common.download.model.MediaFileInfo(type == null ? "" : type);
    }

    public static String getMimeType(String url) {
        return mimeTypes.get(url);
    }

    static void putMimeType(String url, String type) {
        mimeTypes.put(url, type);
    }
}
