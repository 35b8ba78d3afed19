/*
 * Builds a bid token string from a bid id and a load time. It hashes the configured token prefix
 * together with the id and time, collects device, app, SDK and privacy fields from the shared
 * metadata and privacy holders, and joins them with "|". The result is the prefix followed by a
 * Base64 encoding of those fields plus the hash. It returns null when the bid id or the configured
 * prefix is empty.
 */
package com.vallania.sdk.base.common.bid;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.metadata.AppMetaData;
import com.vallania.sdk.base.common.metadata.DeviceMetaData;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.metadata.SdkMetaData;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.HashUtil;
import com.vallania.sdk.base.manager.PrivacyState;
import com.vallania.sdk.base.manager.PrivacyStateHolder;

import java.util.TimeZone;

public abstract class BidTokenBuilder {
    public static String buildToken(String bidId, long loadTime) {
        if (TextUtils.isEmpty(bidId)) {
            return null;
        } else {
            // Requests a settings update check for tokenPrefix, then reads the value held now.
            AppSettingManager settingManager = SettingsHolder.instance;
            SettingUpdateTask updateTask = new SettingUpdateTask(settingManager, false, "tokenPrefix");
            String taskName = "AppSetting_checkUpdate";
            ExecutorManager.executeLight(updateTask, taskName);
            String tokenPrefix = settingManager.settings.tokenPrefix;
            if (TextUtils.isEmpty(tokenPrefix)) {
                return null;
            } else {
                // For example, prefix "p", bidId "b1" and loadTime 1000 give "p_b1_1000" as the
                // hash input.
                String hashInput = String.format("%1$s_%2$s_%3$s", tokenPrefix, bidId, loadTime);
                String signature = HashUtil.hash(hashInput);
                SdkMetaData metaData = MetaDataHolder.instance;
                int screenWidth = metaData.getScreenWidth();
                int screenHeight = metaData.getScreenHeight();
                String advertisingId = metaData.deviceMetaData.advertisingId;
                String androidId = metaData.deviceMetaData.androidId;
                // Empty or null ids become "" so that field prints blank.
                if (TextUtils.isEmpty(androidId)) {
                    androidId = "";
                }

                String oaid = metaData.deviceMetaData.oaid;
                if (TextUtils.isEmpty(oaid)) {
                    oaid = "";
                }

                PrivacyState privacyState = PrivacyStateHolder.instance;
                // Without consent for personal data, all three device ids are blanked whatever was
                // read.
                if (!privacyState.allowsPersonalData()) {
                    advertisingId = "";
                    androidId = "";
                    oaid = "";
                }

                String limitAdTracking = metaData.deviceMetaData.limitAdTracking ? "1" : "0";
                // The format has 25 "|"-separated fields. The time zone field is the offset in
                // minutes, so a +05:30 zone gives 19800000 / 60000 = 330.
                AppMetaData appMetaData = metaData.appMetaData;
                // The last four fields are the privacy flags and the TCF JSON.
                String deviceInfo = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s|%10$s|%11$s|%12$s|%13$s|%14$s|%15$s|%16$s|%17$s|%18$s|%19$s|%20$s|%21$s|%22$s|%23$s|%24$s|%25$s",
                        "Android", Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.BRAND, Build.MODEL,
                        metaData.deviceMetaData.deviceDensity, screenWidth, screenHeight, advertisingId, androidId,
                        oaid, "", limitAdTracking, appMetaData.packageName, appMetaData.appLabel,
                        appMetaData.versionName, appMetaData.versionCode, "2.0.4.0",
                        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000,
                        TimeZone.getDefault().getID(), DeviceMetaData.getSystemLanguage(),
                        !privacyState.allowsPersonalData() ? 1 : 0,
                        VallaNiaAds.isDoNotTrackStatus() ? 1 : 0,
                        !privacyState.allowsTracking() ? 1 : 0,
                        SdkMetaData.getTcfPrivacyJson());

                // Flag 2 is Base64.NO_WRAP, so the token has no line breaks. The encoded text is
                // the device fields, then "|", then the hash.
                return tokenPrefix + Base64.encodeToString(String.format("%1$s|%2$s", deviceInfo, signature).getBytes(), 2);
            }
        }
    }
}
