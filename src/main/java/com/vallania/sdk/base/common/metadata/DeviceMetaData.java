/*
 * Collects device facts for the SDK: build strings, density, CPU count, root flag, stored IDs and
 * user agent, plus on-demand language, battery, memory, storage and power-save readings. The
 * constructor fills the build values at once, reads anonymousId and advertisingId from
 * preferences, queues a DeviceInitTask for the slower checks and starts the user-agent lookup. The
 * user agent is looked for first in memory, then in preferences, then through WebView APIs on the
 * main thread, and each value found is persisted so later starts skip the WebView work. Storage
 * figures are cached in storageInfo and refreshed in the background by MemoryInfoTask.
 */
package com.vallania.sdk.base.common.metadata;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefEntry;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.util.DeviceUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Locale;

public final class DeviceMetaData {


    public final Context appContext;
    public String osVersion;
    public String manufacturer;
    public String model;
    public String brand;
    public String buildDisplay;
    public int deviceDensity;
    public int cpuCount;
    public boolean rooted;

    public String anonymousId = "";
    public String advertisingId = "";
    public String userAgent = "";
    public String androidId = "";
    public String oaid = "";
    public boolean limitAdTracking;


    /**
     * Pair of Long byte counts for the data directory, total first and free second; null until the
     * first storage read or MemoryInfoTask run.
     */
    public Pair storageInfo;

    /**
     * Prefers the language of the app resources' configuration locale and falls back to the
     * default locale's language when that is null or blank; any exception, such as a null context,
     * gives an empty string.
     */
    public static String getSystemLanguage() {
        try {
            Context context = AppContextHolder.getInstance().getContext();

            String language = Locale.getDefault().getLanguage().trim();

            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null && !locale.getLanguage().trim().isEmpty()) {
                return locale.getLanguage().trim();
            }

            return language;
        } catch (Exception unused) {
        }
        return "";
    }


    /**
     * 获取电池信息
     *
     * @param context
     * @return Pair(Integer, Boolean)
     */
    public static Pair getBatteryStatus(Context context) {
        if (null == context) {
            return null;
        }
        try {
            // Passing a null receiver returns the current sticky battery intent without
            // registering anything.
            Intent registerReceiver = context.registerReceiver((BroadcastReceiver) null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int status = -1;

            float intExtra = registerReceiver != null ? (float) registerReceiver.getIntExtra("level", -1) : 0.0f;
            float intExtra2 = registerReceiver != null ? (float) registerReceiver.getIntExtra("scale", -1) : 0.0f;
            // Percentage from level divided by scale: level 45 with scale 100 gives 45. With no
            // intent both values are 0, and the int cast of 0/0, which is NaN, gives 0.
            int floatValue = (int) ((intExtra / intExtra2) * 100.0f);
            int intExtra3 = registerReceiver != null ? registerReceiver.getIntExtra("status", -1) : 0;
            // Status 2 or 5 makes the second value true; every other status, including -1 for a
            // missing extra, gives false.
            if (intExtra3 == 2 || intExtra3 == 5) {
                status = 1;
            }
            return new Pair(floatValue, status == 1);
        } catch (Exception unused) {
        }
        return null;
    }


    /**
     * Returns (total, available) RAM in whole mebibytes by dividing bytes by 1048576 (1024 ×
     * 1024), so 4294967296 bytes gives 4096; any failure, such as a missing ActivityManager, gives
     * (0, 0).
     */
    public final Pair getMemoryInfo() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            return new Pair((int) (memoryInfo.totalMem / 1048576), (int) (memoryInfo.availMem / 1048576));
        } catch (Exception unused) {
            return new Pair(0, 0);
        }
    }

    /**
     * The first call measures storage synchronously; later calls return the cached figure and
     * queue a MemoryInfoTask, so the value returned can be one refresh behind. getTotalStorage
     * shares the same cache and pattern.
     */
    public final long getFreeStorage() {
        if (this.storageInfo == null) {
            File dataDirectory = Environment.getDataDirectory();
            this.storageInfo = new Pair(dataDirectory.getTotalSpace(), dataDirectory.getFreeSpace());
        } else {
            ExecutorManager.executeLight(new MemoryInfoTask(this), "ZMDeviceMetaData-updateDeviceMemoryInfo");
        }
        return (Long) this.storageInfo.second;
    }

    public final long getTotalStorage() {
        if (this.storageInfo == null) {
            File dataDirectory = Environment.getDataDirectory();
            this.storageInfo = new Pair(dataDirectory.getTotalSpace(), dataDirectory.getFreeSpace());
        } else {
            ExecutorManager.executeLight(new MemoryInfoTask(this), "ZMDeviceMetaData-updateDeviceMemoryInfo");
        }
        return (Long) this.storageInfo.first;
    }


    /**
     * Each call queries ActivityManager afresh through getMemoryInfo; nothing is cached.
     */
    public final long getAvailMemoryMb() {
        return ((Integer) getMemoryInfo().second).intValue();
    }


    public final long getTotalMemoryMb() {
        return ((Integer) getMemoryInfo().first).intValue();
    }


    /**
     * A missing PowerManager or any other failure is reported as false.
     */
    public final boolean isPowerSaveMode() {
        try {
            return ((PowerManager) this.appContext.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        } catch (Exception unused) {
            return false;
        }
    }

    public DeviceMetaData(Context context) {
        this.appContext = context;

        // An exception anywhere in this block is logged and stops the remaining steps, leaving
        // later fields at their defaults and skipping the background task and the user-agent
        // lookup.
        try {
            this.osVersion = Build.VERSION.RELEASE;
            this.manufacturer = Build.MANUFACTURER;
            this.model = Build.MODEL;
            String product = Build.PRODUCT;
            this.brand = Build.BRAND;

            this.buildDisplay = Build.DISPLAY;
            this.deviceDensity = DeviceUtils.getDensity(context);

            this.cpuCount = Runtime.getRuntime().availableProcessors();

            String gmsVersionName = "";
            String webViewVersionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                gmsVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo("com.google.android.webview", 0);
                webViewVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException unused2) {
            }

            // IDs persisted earlier are loaded here; AdvertisingIdUpdater can later overwrite
            // advertisingId with a non-empty value.
            this.anonymousId = (String) PrefKeys.anonymousId.getValue();
            this.advertisingId = (String) PrefKeys.advertisingId.getValue();

            // The root check, storage refresh and ID lookups run on the light executor, so rooted
            // and storageInfo may still hold defaults right after construction.
            ExecutorManager.executeLight(new DeviceInitTask(this), "ZMDeviceMetaData-initData");
            loadUserAgent(appContext);
        } catch (Exception e) {
            // 错误日志
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [ZMDeviceMetaData]  initData Failed: ", e));
        }
    }

    /**
     * Does nothing when a user agent is already set. A non-empty persisted value is used as is;
     * otherwise the WebView-based lookup runs on the main thread, directly if already there or
     * posted as a UserAgentTask.
     */
    public final void loadUserAgent(Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            String userAgentFromDisk = (String) PrefKeys.userAgent.getValue();
            if (!TextUtils.isEmpty(userAgentFromDisk)) {
                this.userAgent = userAgentFromDisk;
                return;
            }
            if (context != null) {
                // A WebView must be created on the main thread, and the fallbacks in
                // fetchUserAgent create one.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    fetchUserAgent(context);
                } else {
                    new Handler(Looper.getMainLooper()).post(new UserAgentTask(this, context));
                }
            }
        }
    }

    /**
     * Tries sources in order and stops at the first non-empty result:
     * WebSettings.getDefaultUserAgent, then a WebSettings built through its non-public (Context,
     * WebView) constructor, then a new WebView's settings, and last a string assembled from Build
     * values. Each success is written to the userAgent preference; each failure is logged and the
     * next source is tried.
     */
    public final void fetchUserAgent(Context context) {
        if (TextUtils.isEmpty(this.userAgent)) {
            try {
                this.userAgent = WebSettings.getDefaultUserAgent(context);
                if (!TextUtils.isEmpty(this.userAgent)) {
                    PrefEntry prefEntry = PrefKeys.userAgent;
                    String str = this.userAgent;
                    PrefWriter.write(prefEntry, str);
                }
            } catch (Throwable th) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ZMDeviceMetaData]  obtainUserAgentStrImp Failed: " + th);
            }
            if (TextUtils.isEmpty(this.userAgent)) {
                try {
                    Constructor<WebSettings> declaredConstructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    // setAccessible is needed because the constructor is not public, and it is
                    // turned off again once the instance is made.
                    declaredConstructor.setAccessible(true);
                    this.userAgent = declaredConstructor.newInstance(new Object[]{context, null}).getUserAgentString();
                    declaredConstructor.setAccessible(false);
                    if (!TextUtils.isEmpty(this.userAgent)) {
                        PrefEntry prefEntry2 = PrefKeys.userAgent;
                        String str2 = this.userAgent;
                        PrefWriter.write(prefEntry2, str2);
                    }
                } catch (Throwable th2) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ZMDeviceMetaData]  obtainUserAgentStrImp Failed: " + th2);
                }
                if (TextUtils.isEmpty(this.userAgent)) {
                    try {
                        this.userAgent = new WebView(context).getSettings().getUserAgentString();
                        if (!TextUtils.isEmpty(this.userAgent)) {
                            PrefEntry prefEntry3 = PrefKeys.userAgent;
                            String str3 = this.userAgent;
                            PrefWriter.write(prefEntry3, str3);
                        }
                    } catch (Throwable th3) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ZMDeviceMetaData]  obtainUserAgentStrImp Failed: " + th3);
                    }
                }
                if (TextUtils.isEmpty(this.userAgent)) {
                    try {
                        String str4 = Build.VERSION.RELEASE;
                        String str5 = Build.MODEL;
                        String str6 = Build.DISPLAY;
                        // Example: release 13, model M1 and display D1 give "Mozilla/5.0 (Linux;
                        // Android 13; M1 Build/D1) AppleWebKit/535.19 ...". An empty display
                        // leaves nothing after "Build/", and an empty release or model selects the
                        // fixed string below.
                        if (!TextUtils.isEmpty(str4) && !TextUtils.isEmpty(str5)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Mozilla/5.0 (Linux; Android ");
                            sb.append(str4);
                            sb.append("; ");
                            sb.append(str5);
                            sb.append(" Build/");
                            String str7 = "";
                            if (!TextUtils.isEmpty(str6)) {
                                str7 = str6;
                            }
                            sb.append(str7);
                            sb.append(") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");
                            this.userAgent = sb.toString();
                        } else {
                            this.userAgent = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
                        }
                        if (!TextUtils.isEmpty(this.userAgent)) {
                            PrefEntry prefEntry4 = PrefKeys.userAgent;
                            String str8 = this.userAgent;
                            PrefWriter.write(prefEntry4, str8);
                        }
                    } catch (Exception e2) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [ZMDeviceMetaData]  setAUA Failed: ", e2));
                    }
                }
            }
        }
    }
}
