package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.SDKInitCallback;
import com.vallania.sdk.base.common.SdkInitConfiguration;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.NetworkMonitorCallback;
import com.vallania.sdk.flow.model.ComponentError;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Vallania SDK: init against the local server, settings, bid token with privacy flags, consent and
 * do-not-track, a tracking event and a crash report reaching the server.
 */
final class VallaniaSteps {
    private VallaniaSteps() {}

    static void run(Activity activity) {
        LocalServer server = LocalServer.start();
        System.setProperty("vallania.host", server.baseUrl() + "/vallania");
        System.setProperty("vallania.event.host", server.baseUrl() + "/vallania");
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> Example.step("vallania app crash handler", e));

        // The app's consent platform has stored an IAB TCF answer (GDPR applies, purposes consented).
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", "11111111111").putString("IABTCF_PurposeLegitimateInterests", "11111111111")
                .putString("IABTCF_TCString", "CP-example-consent").commit();

        NetworkMonitorCallback monitor = (url, ms, error) -> Example.step("vallania network monitor", url + " " + (error == null ? "ok" : error));
        Networking.setNetworkMonitorCallback(monitor);

        StringBuilder result = new StringBuilder();
        VallaNiaAds.initializeSdk(activity, new SdkInitConfiguration.Builder().appKey("demo-app-key").logLevel(com.vallania.sdk.base.common.logging.VallaniaLog.LogLevel.DEVELOP).build(), new SDKInitCallback() {
            @Override
            public void onSuccess() {
                result.append("onSuccess");
            }

            @Override
            public void onError(ComponentError error) {
                result.append("onError ").append(error);
            }
        });
        waitFor(() -> result.length() > 0);
        Example.step("vallania init", result + " initialized=" + VallaNiaAds.isSdkInitialized() + " sdk " + VallaNiaAds.getSDKVersion());
        waitFor(() -> SettingsHolder.instance.settings.tokenPrefix.startsWith("vb_"));
        Example.step("vallania app settings", SettingsHolder.instance.settings);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/adtypeSetting")));
        Example.step("vallania ad type settings", "banner expires after "
                + com.vallania.sdk.base.common.setting.AdTypeSettingsHolder.instance.getUnitSettings(AdFormat.BANNER).timeoutSetting.expireSeconds + " s");

        VallaNiaAds.setGDPRConsent(false);
        Example.step("vallania consent", "gdpr=" + VallaNiaAds.isGDPRConsent() + " doNotTrack=" + VallaNiaAds.isDoNotTrackStatus());
        Example.step("vallania bid token (no consent)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));
        VallaNiaAds.setGDPRConsent(true);
        Example.step("vallania bid token (consent)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));

        VallaNiaAds.adapterEventReport("adapter_load", "example adapter load");
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/collect") && r.body.contains("adapter_load")));
        Example.step("vallania tracking event at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/collect") && r.body.contains("adapter_load")).findFirst().get().body);

        try {
            AdFormat.valueOf("NOT_A_FORMAT");
        } catch (IllegalArgumentException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/collect") && r.body.contains("\"crash\"")));
        Example.step("vallania crash report at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/collect") && r.body.contains("\"crash\"")).count() + " crash event(s)");

        VallaNiaAds.setDoNotTrackStatus(true);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/privacyProtect")));
        Example.step("vallania do-not-track", "doNotTrack=" + VallaNiaAds.isDoNotTrackStatus() + ", /privacyProtect reached the server");
        Example.step("vallania bid token (do-not-track)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));
        VallaNiaAds.setDoNotTrackStatus(false);
    }

    /** The privacy part of a bid token: its last five fields before the signature. */
    static String tokenFields(String token) {
        String prefix = SettingsHolder.instance.settings.tokenPrefix;
        String[] fields = new String(Base64.decode(token.substring(prefix.length()), Base64.NO_WRAP)).split("\\|");
        return prefix + "... advertisingId='" + fields[8] + "' limitedPersonalData=" + fields[21] + " doNotTrack=" + fields[22]
                + " noTracking=" + fields[23] + " tcf=" + fields[24] + " (" + fields.length + " fields)";
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
