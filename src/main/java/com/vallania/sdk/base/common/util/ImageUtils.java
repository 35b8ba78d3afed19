package com.vallania.sdk.base.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class ImageUtils {
    private ImageUtils() {}

    /** The image in the file, or null when it is none. */
    public static Bitmap decodeFile(File file) {
        // BitmapFactory returns null for a missing or undecodable file.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }
}
