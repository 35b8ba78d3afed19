package com.vallania.sdk.base.common.download;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;

import java.io.File;

/**
 * The folder ad assets are downloaded into.
 */
public final class FileCache {
    public static volatile File cacheDir;

    private FileCache() {}

    public static void init() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context != null) {
            File dir = new File(context.getCacheDir(), "vallania_assets");
            dir.mkdirs();
            cacheDir = dir;
        }
    }
}
