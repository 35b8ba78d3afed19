/*
 * Reads device facts: total memory and screen density, which return 0 on any failure, and two
 * heuristic checks for a rooted device or an emulator.
 */
package com.vallania.sdk.base.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

public final class DeviceUtils {
    private DeviceUtils() {}

    /** Total memory in MB, or 0 when unknown. */
    public static long getTotalMemory(Context context) {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // Bytes to whole megabytes: 3,221,225,472 bytes gives 3072, and integer division drops
            // any remainder.
            return info.totalMem / 1048576;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().densityDpi;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isRooted(Context context) {
        // A build tagged with test keys, or an su binary in any of three common directories,
        // counts as rooted; the context is not read.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // Matches fingerprint, model or hardware strings typical of the standard emulator images;
        // any one match is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
