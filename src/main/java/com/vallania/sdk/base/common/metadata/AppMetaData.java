/*
 * Holds the host app's package details: label, package name, version, SDK levels, install and
 * first-launch times, APK size and debuggable flag. The constructor hands a ContextInitTask to the
 * light executor, so the fields keep their defaults until that background work fills them.
 * loadAppMetaData reads PackageManager data and the persisted first-launch time, and a lookup that
 * fails leaves the matching fields unchanged.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;

import java.io.File;

public final class AppMetaData {

    public String appLabel = "";
    public String packageName = "";
    public String versionName = "";

    public int versionCode = 0;
    public int targetSdkVersion = 0;
    public int minSdkVersion = 0;
    public long firstLaunchTime;
    public long firstInstallTime;
    public long apkSize;
    public boolean isDebuggable;


    public AppMetaData(Context context) {
        Context context2 = context;
        // A null context is replaced by the holder's application context before the task is
        // scheduled.
        if (context == null) {
            context2 = AppContextHolder.getInstance().getContext();
        }
        ExecutorManager.executeLight(new ContextInitTask(this, context2), "ZMAppMetaData-Constructor");
    }

    public final void loadAppMetaData(Context context) {
        if (context == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        this.packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (null != applicationInfo) {
            // Size in bytes of the installed APK file; File.length returns 0 when the file cannot
            // be read.
            this.apkSize = new File(applicationInfo.publicSourceDir).length();
            this.targetSdkVersion = applicationInfo.targetSdkVersion;
            // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices keep 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.minSdkVersion = applicationInfo.minSdkVersion;
            }
            this.isDebuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (packageInfo != null) {
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
            // Stored in seconds, unlike firstLaunchTime, which stays in milliseconds; 5500 ms
            // becomes 5.
            this.firstInstallTime = packageInfo.firstInstallTime / 1000;
        }
        long firstLaunch = (Long) PrefKeys.firstLaunchTime.getValue();
        // Zero or less means no launch was recorded yet, so the current time is saved once and
        // reused on every later load.
        if (firstLaunch <= 0) {
            firstLaunch = System.currentTimeMillis();
            PrefWriter.write(PrefKeys.firstLaunchTime, firstLaunch);
        }
        this.firstLaunchTime = firstLaunch;
    }
}
