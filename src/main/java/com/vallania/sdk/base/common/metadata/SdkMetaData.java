/*
 * Central metadata object the SDK reads from: it builds the device, app and network metadata
 * objects, fixes a device ID and a per-instance session ID, and offers getters that turn stored
 * values into reporting forms. The sub-objects start background work in their constructors, so
 * their fields may still hold defaults for a short while after construction. Screen, battery,
 * carrier and flag values are read live on each call. Connect type comes from NetworkMetaData and
 * is refreshed in the background when it is unknown.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.util.ArrayUtils;
import com.vallania.sdk.base.common.util.DeviceUtils;
import com.vallania.sdk.base.manager.PrivacyStateHolder;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdkMetaData {

    public final Context appContext;
    /**
     * Random UUID made for each SdkMetaData instance, unlike deviceId, which persists across
     * starts.
     */
    public final String sessionId;
    public String deviceId;
    public String appKey;
    public final DeviceMetaData deviceMetaData;
    public final AppMetaData appMetaData;
    public final NetworkMetaData networkMetaData;

    public SdkMetaData() {
        appContext = AppContextHolder.getInstance().getContext();
        deviceMetaData = new DeviceMetaData(appContext);
        appMetaData = new AppMetaData(appContext);
        networkMetaData = new NetworkMetaData();
        networkMetaData.init(appContext);

        // Called for its side effect of loading, or creating and persisting, deviceId.
        this.getDeviceId();
        // reading the field makes sure ArrayUtils is initialized
        int utilsInit = ArrayUtils.initFlag;
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Both screen getters read live display metrics and return 0 on any failure.
     */
    public final int getScreenWidth() {
        try {
            return deviceMetaData.appContext.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception unused) {
            return 0;
        }
    }

    public final int getScreenHeight() {
        try {
            return deviceMetaData.appContext.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Unboxes straight from getBatteryStatus, so it needs that call to return a Pair, which
     * happens only for a non-null context when no exception occurs; isCharging has the same need.
     */
    public final int getBatteryLevel() {
        return (Integer) DeviceMetaData.getBatteryStatus(appContext).first;
    }

    public final boolean isCharging() {
        return (Boolean) DeviceMetaData.getBatteryStatus(appContext).second;
    }

    /**
     * Builds a JSON object from the TcfManager in PrivacyStateHolder, leaving out zero numbers and
     * empty strings. For example, gdprApplies 1 and tcString "abc" with the rest unset give
     * {"gdprApplies":1,"tcString":"abc"}. A missing manager gives {}, and an exception gives "".
     */
    public static String getTcfPrivacyJson() {
        int gdprApplies, cmpSdkId, cmpSdkVersion, policyVersion;
        String tcString, purposeConsents, purposeLegitimateInterests;
        JSONObject jSONObject = new JSONObject();
        try {
            TcfManager tcfPrivacy = PrivacyStateHolder.instance.tcfManager;

            gdprApplies = tcfPrivacy == null ? 0 : tcfPrivacy.gdprApplies;
            cmpSdkId = tcfPrivacy == null ? 0 : tcfPrivacy.cmpSdkId;
            cmpSdkVersion = tcfPrivacy == null ? 0 : tcfPrivacy.cmpSdkVersion;
            policyVersion = tcfPrivacy == null ? 0 : tcfPrivacy.policyVersion;
            tcString = tcfPrivacy == null ? "" : tcfPrivacy.tcString;
            purposeConsents = tcfPrivacy == null ? "" : tcfPrivacy.purposeConsents;
            purposeLegitimateInterests = tcfPrivacy == null ? "" : tcfPrivacy.purposeLegitimateInterests;

            if (gdprApplies != 0)
                jSONObject.put("gdprApplies", gdprApplies);

            // The key is written as cmpSdkID, not cmpSdkId.
            if (cmpSdkId != 0)
                jSONObject.put("cmpSdkID", cmpSdkId);

            if (cmpSdkVersion != 0)
                jSONObject.put("cmpSdkVersion", cmpSdkVersion);

            if (policyVersion != 0)
                jSONObject.put("policyVersion", policyVersion);

            if (!TextUtils.isEmpty(tcString))
                jSONObject.put("tcString", tcString);

            if (!TextUtils.isEmpty(purposeConsents))
                jSONObject.put("purposeConsents", purposeConsents);

            if (!TextUtils.isEmpty(purposeLegitimateInterests))
                jSONObject.put("purposeLegitimateInterests", purposeLegitimateInterests);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " tcfPrivacy " + jSONObject);
            return jSONObject.toString();
        } catch (Exception unused) {
        }

        return "";
    }


    /**
     * Stored codes 0 and 1 are re-checked first. With no context, 2 is stored. A missing
     * ACCESS_NETWORK_STATE permission stores 1. Otherwise a ConnectTypeTask is queued and 2 is
     * used for this call only.
     */
    public final int getConnectType() {
        NetworkMetaData networkMeta = this.networkMetaData;
        Context context = this.appContext;
        int connectType = networkMeta.connectType;
        int result = 2;
        // an unknown or unpermitted type is looked up again in the background
        if (connectType == 0 || connectType == 1) {
            if (context == null) {
                networkMeta.connectType = 2;
                connectType = 2;
            } else if (context.getPackageManager()
                    .checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != 0) {
                networkMeta.connectType = 1;
                connectType = 1;
            } else {
                try {
                    ExecutorManager.executeLight(new ConnectTypeTask(networkMeta, context), "ZMNetworkMetadata-updateConnectType");
                } catch (Exception unused) {
                }
                connectType = 2;
            }
        }
        // maps the stored connect type to the reported value
        switch (connectType) {
            // Reported values: 1 gives -1, 2 gives 0, 3 gives 1, 4 keeps the initial 2, and 5 to
            // 10 give 3 to 8, so Wi-Fi stored as 4 reports 2; any other stored code throws
            // NullPointerException.
            case 1:
                result = -1;
                break;
            case 2:
                result = 0;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                break;
            case 5:
                result = 3;
                break;
            case 6:
                result = 4;
                break;
            case 7:
                result = 5;
                break;
            case 8:
                result = 6;
                break;
            case 9:
                result = 7;
                break;
            case 10:
                result = 8;
                break;
            default:
                throw new NullPointerException();
        }
        return result;
    }

    /**
     * Returns a JSON array of flag codes: 1 charging, 2 emulator, 3 rooted, 4 debuggable app, 5
     * debugger attached, or [0] when none hold; charging plus debuggable gives [1,4]. Any
     * exception, including a missing battery Pair, gives "".
     */
    public final String getDeviceFlagsJson() {
        String result = "";

        try {
            boolean isCharging = isCharging();
            // Root is checked again through DeviceUtils rather than read from
            // DeviceMetaData.rooted.
            boolean isRoot = DeviceUtils.isRooted(AppContextHolder.getInstance().getContext());
            boolean isEmulator = DeviceUtils.isEmulator(AppContextHolder.getInstance().getContext());
            boolean isDebuggable = appMetaData.isDebuggable;
            boolean debuggerConnected = false;
            try {
                debuggerConnected = Debug.isDebuggerConnected();
            } catch (Exception unused) {
            }

            JSONArray jSONArray = new JSONArray();

            if (isCharging) {
                jSONArray.put(1);
            }
            if (isEmulator) {
                jSONArray.put(2);
            }
            if (isRoot) {
                jSONArray.put(3);
            }
            if (isDebuggable) {
                jSONArray.put(4);
            }
            if (debuggerConnected) {
                jSONArray.put(5);
            }

            if (jSONArray.length() <= 0) {
                jSONArray.put(0);
            }
            result = jSONArray.toString();
        } catch (Exception unused) {
        }

        return result;
    }

    /**
     * Joins the network operator code and operator name with no separator; a null context or any
     * failure gives "".
     */
    public final String getCarrierName() {
        Context context = deviceMetaData.appContext;
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperator() + telephonyManager.getNetworkOperatorName();
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Returns the cached field, else the persisted value, else a new random UUID that is saved so
     * the same ID survives restarts.
     */
    public final String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            String deviceId = (String) PrefKeys.deviceId.getValue();
            if (TextUtils.isEmpty(deviceId)) {
                // reading the field makes sure ArrayUtils is initialized
                int utilsInit = ArrayUtils.initFlag;
                deviceId = UUID.randomUUID().toString();
                PrefWriter.write(PrefKeys.deviceId, deviceId);
            }
            this.deviceId = deviceId;
        }
        return this.deviceId;
    }

}
