/*
 * Tests the SDK core against a local HTTP server under Robolectric. It covers initialization and
 * app settings fetches, bidding token fields under the privacy flags, and do-not-track and TCF
 * consent. It also covers settings refetch intervals, tracking pixels, the network monitor, crash
 * reporting and the campaign cache. Initialization state, settings holders and system properties
 * outlive single tests, so freshInit resets them before each test that needs a clean init. The
 * test thread waits for asynchronous work by idling the main looper.
 */
package com.vallania.sdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.common.metadata.TcfManager;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.AdUnitSettingManager;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.HashUtil;
import com.vallania.sdk.base.network.AppSettingResponse;
import com.vallania.sdk.base.network.NetworkMonitorCallback;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.manager.PrivacyState;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VallaniaCoreTest {
    private LocalServer server;

    /**
     * Records success or the error code of each init callback, so a test can assert, for example,
     * "[success]" or "[error 10100]".
     */
    static final class Result implements SDKInitCallback {
        final List<String> calls = new ArrayList<>();

        @Override public void onSuccess() { calls.add("success"); }

        @Override public void onError(ComponentError error) { calls.add("error " + error.getErrorCode()); }
    }

    @Before
    public void setUp() {
        server = LocalServer.start();
        // Reset before every test because serverErrorKeepsDefaultSettings points the host
        // elsewhere, and system properties persist across tests.
        System.setProperty("vallania.host", server.baseUrl() + "/vallania");
        System.setProperty("vallania.event.host", server.baseUrl() + "/vallania");
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
        // Every test starts with tracking allowed and consent given; tests that change these flags
        // set them back or rely on this reset.
        VallaNiaAds.setDoNotTrackStatus(false);
        VallaNiaAds.setGDPRConsent(true);
    }

    private Result init(String appKey) {
        Result result = new Result();
        VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), new SdkInitConfiguration.Builder().appKey(appKey).build(), result);
        // Waits until the callback has answered, with success or an error.
        waitFor(() -> !result.calls.isEmpty());
        return result;
    }

    private void freshInit(String appKey) {
        // Clearing the initialized flag and the settings makes the next initializeSdk run the full
        // path instead of answering at once.
        VallaNiaAds.getSdkInitializedFlag().set(false);
        SettingsHolder.instance.settings = new AppSettingResponse();
        // a fetch whose answer was posted to an earlier test's main looper is never answered
        SettingsHolder.instance.fetching = false;
        // and one still in flight is dropped, so its answer cannot land in this test
        Networking.getCampaignRequestQueue(null).cancelAll(request -> true);
        // Empties the stored settings JSON so that init cannot restore an earlier test's settings
        // from preferences.
        PrefWriter.write(PrefKeys.appSettingJson, "");
        assertEquals("[success]", init(appKey).calls.toString());
    }

    private boolean received(String path, String text) {
        return server.requests().stream().anyMatch(r -> r.path.equals("/vallania" + path)
                && (r.body.contains(text) || String.valueOf(r.query).contains(text)));
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s, idling the main looper so posted responses are
        // delivered; on timeout it returns and the next assertion fails.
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

    @Test
    public void initFetchesSettingsFromServer() {
        freshInit("key-init");
        assertTrue(VallaNiaAds.isSdkInitialized());
        // Settings arrive after onSuccess, so the test waits for the server's prefix, which has
        // the form "vb_" plus the app key plus "_".
        waitFor(() -> SettingsHolder.instance.settings.tokenPrefix.equals("vb_key-init_"));
        assertEquals("vb_key-init_", SettingsHolder.instance.settings.tokenPrefix);
        assertTrue(received("/appsetting", "key-init"));
        assertEquals(1, SettingsHolder.instance.settings.crashReportSwitch);
        // a second call after success answers at once
        assertEquals("[success]", init("key-init").calls.toString());
    }

    @Test
    public void initWithoutAppKeyFails() {
        VallaNiaAds.getSdkInitializedFlag().set(false);
        assertEquals("[error 10100]", init("").calls.toString());
        // A missing app key with a null callback must not throw and must leave the SDK
        // uninitialized.
        VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), new SdkInitConfiguration.Builder().build(), null);
        assertFalse(VallaNiaAds.isSdkInitialized());
    }

    @Test
    public void callDuringInitIsAnswered() {
        VallaNiaAds.getSdkInitializedFlag().set(false);
        Result first = new Result();
        Result second = new Result();
        SdkInitConfig config = new SdkInitConfiguration.Builder().appKey("key-twice").build();
        VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), config, first);
        VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), config, second);
        // Both calls, the second made while the first init is still running, must each get exactly
        // one success.
        waitFor(() -> !first.calls.isEmpty() && !second.calls.isEmpty());
        assertEquals("[success]", first.calls.toString());
        assertEquals("[success]", second.calls.toString());
        // Waits for the settings fetch to end so that its answer cannot land in a later test.
        waitFor(() -> !SettingsHolder.instance.fetching);
    }

    @Test
    public void serverErrorKeepsDefaultSettings() {
        System.setProperty("vallania.host", server.baseUrl() + "/vallania-down");
        freshInit("key-down");
        AppSettingManager manager = SettingsHolder.instance;
        waitFor(() -> !manager.fetching);
        assertFalse(manager.fetching);
        assertEquals(CommonConstants.AD_BIDDING_DEFAULT_TOKEN_PREFIX, manager.settings.tokenPrefix);
        // The last fetch time is recorded even when the fetch fails.
        assertTrue((Long) PrefKeys.lastFetchTime.getValue() > 0);
    }

    @Test
    public void bidTokenCarriesPrivacyFlags() {
        freshInit("key-bid");
        waitFor(() -> SettingsHolder.instance.settings.tokenPrefix.equals("vb_key-bid_"));
        // An empty bid id gives no token at all.
        assertNull(VallaNiaAds.getBiddingToken("", 1L));

        String[] consented = fields(VallaNiaAds.getBiddingToken("bid-1", 1000L));
        // The split keeps trailing empty fields, so the count is always 26 even when the last
        // fields are empty.
        assertEquals(26, consented.length);
        assertEquals("Android", consented[0]);
        assertEquals("0", consented[21]);
        assertEquals("0", consented[22]);
        // The last field hashes prefix, bid id and time joined by underscores: "vb_key-bid_" +
        // "_bid-1_1000" gives "vb_key-bid__bid-1_1000".
        assertEquals(HashUtil.hash("vb_key-bid__bid-1_1000"), consented[25]);

        MetaDataHolderAccess.setAdvertisingId("gaid-1");
        assertEquals("gaid-1", fields(VallaNiaAds.getBiddingToken("bid-1", 1000L))[8]);
        VallaNiaAds.setGDPRConsent(false);
        String[] noConsent = fields(VallaNiaAds.getBiddingToken("bid-1", 1000L));
        // With consent withdrawn the advertising id is left out even though it was set, field 21
        // turns to "1", and field 23 reads "0".
        assertEquals("", noConsent[8]);
        assertEquals("1", noConsent[21]);
        assertEquals("0", noConsent[23]);
        VallaNiaAds.setGDPRConsent(true);
        VallaNiaAds.setDoNotTrackStatus(true);
        String[] dnt = fields(VallaNiaAds.getBiddingToken("bid-1", 1000L));
        // Do-not-track alone turns fields 22 and 23 to "1" while consent is given.
        assertEquals("1", dnt[22]);
        assertEquals("1", dnt[23]);
    }

    private static String[] fields(String token) {
        String prefix = SettingsHolder.instance.settings.tokenPrefix;
        assertTrue(token.startsWith(prefix));
        // A token is the settings prefix followed by Base64 of the fields joined with "|".
        return new String(Base64.decode(token.substring(prefix.length()), Base64.NO_WRAP)).split("\\|", -1);
    }

    @Test
    public void doNotTrackPostsPrivacyProtectAndStopsTracking() {
        freshInit("key-dnt");
        VallaNiaAds.setDoNotTrackStatus(true);
        assertTrue(VallaNiaAds.isDoNotTrackStatus());
        // Turning do-not-track on must post to /privacyProtect; any body or query counts.
        waitFor(() -> received("/privacyProtect", ""));
        assertTrue(received("/privacyProtect", ""));
        TrackManager.getInstance().track(new TrackEventData(null, "load").putData("marker", "dnt-event"));
        SettingsHolder.instance.fetching = false;
        // With do-not-track on, a settings update must not start a fetch, even when its second
        // argument is true.
        SettingsHolder.instance.updateSettings("dnt", true);
        assertFalse(SettingsHolder.instance.fetching);
        VallaNiaAds.setDoNotTrackStatus(false);
        TrackManager.getInstance().track(new TrackEventData(null, "load").putData("marker", "allowed-event"));
        waitFor(() -> received("/collect", "allowed-event"));
        assertTrue(received("/collect", "allowed-event"));
        // The event tracked while do-not-track was on must never reach /collect, while the one
        // tracked after it was turned off arrives.
        assertFalse(received("/collect", "dnt-event"));
    }

    @Test
    public void tcfConsentGatesPersonalData() {
        // The IAB TCF strings give one character per purpose, starting at purpose 1; here purpose
        // 1 has consent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "10110000000")
                .putString("IABTCF_PurposeLegitimateInterests", "01000010110").commit();
        PrivacyState state = new PrivacyState();
        state.tcfManager = new TcfManager();
        assertTrue(state.allowsPersonalData());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", "00110000000").commit();
        state.tcfManager = new TcfManager();
        assertFalse(state.allowsPersonalData());
        state.tcfManager = null;
        // Without a TCF manager the GDPR consent flag decides; withdrawn consent still allows
        // tracking, as the next assertion shows.
        VallaNiaAds.setGDPRConsent(false);
        assertFalse(state.allowsPersonalData());
        assertTrue(state.allowsTracking());
    }

    @Test
    public void browserAgentFollowsTheApp() {
        VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.IN_APP);
        // A browser agent from the ad flow must not override the one the app set.
        VallaNiaAds.setBrowserAgentFromAdFlow(VallaNiaAds.BrowserAgent.NATIVE);
        assertSame(VallaNiaAds.BrowserAgent.IN_APP, VallaNiaAds.getBrowserAgent());
        VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.NATIVE);
        assertSame(VallaNiaAds.BrowserAgent.NATIVE, VallaNiaAds.getBrowserAgent());
        VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.IN_APP);
    }

    @Test
    public void appSettingsRefetchOnlyAfterInterval() {
        freshInit("key-expiry");
        AppSettingManager manager = SettingsHolder.instance;
        waitFor(() -> !manager.fetching);
        // With a fetch recorded just now, an update must not start a fetch.
        PrefWriter.write(PrefKeys.lastFetchTime, System.currentTimeMillis());
        manager.updateSettings("fresh", false);
        assertFalse(manager.fetching);
        // Moving the last fetch back 7 hours (25,200,000 ms) must make the same update start a
        // fetch.
        PrefWriter.write(PrefKeys.lastFetchTime, System.currentTimeMillis() - 7 * 3600 * 1000L);
        manager.updateSettings("expired", false);
        assertTrue(manager.fetching);
        waitFor(() -> !manager.fetching);
    }

    @Test
    public void unitSettingsRefetchOnlyWhenExpired() {
        freshInit("key-unit");
        AdUnitSettingManager manager = new AdUnitSettingManager();
        manager.checkUpdate(AdFormat.BANNER, "123");
        // The settings entry key is format and unit id joined, as in "banner_123"; a fetchTime
        // above zero marks a completed fetch.
        waitFor(() -> manager.settings.get("banner_123").fetchTime > 0);
        assertEquals(1, manager.getSetting(AdFormat.BANNER, "123").closeType);
        assertTrue(received("/unitSetting", "\"pid\":123"));
        manager.checkUpdate(AdFormat.BANNER, "123");
        assertFalse(manager.fetchingFlags.get("banner_123"));
        // Moves the fetch a full day into the past so the entry counts as expired and checkUpdate
        // fetches again.
        manager.settings.get("banner_123").fetchTime -= 24 * 3600 * 1000L;
        manager.checkUpdate(AdFormat.BANNER, "123");
        assertTrue(manager.fetchingFlags.get("banner_123"));
        waitFor(() -> !manager.fetchingFlags.get("banner_123"));
    }

    @Test
    public void trackingPixelIsSentOnceWithinItsExpiry() {
        freshInit("key-pixel");
        Map<String, Object> params = new HashMap<>();
        params.put("trackUrl", server.baseUrl() + "/vallania/imp?ad={ad}");
        params.put("customData", Collections.singletonMap("ad", "ad-7"));
        params.put("expireTime", 60);
        List<Object> results = new ArrayList<>();
        // The {ad} placeholder is filled from customData, so the request goes to
        // "/vallania/imp?ad=ad-7".
        TrackHandler.handleTrack(params, results::add);
        waitFor(() -> !results.isEmpty());
        assertTrue(received("/imp", "ad-7"));
        ApiResult first = (ApiResult) results.get(0);
        assertTrue(first.isSuccess());
        assertFalse(first.cached);
        TrackHandler.handleTrack(params, results::add);
        // A second call within the 60 expiry answers at once from cache without waiting, which is
        // why no waitFor comes before the check.
        assertTrue(((ApiResult) results.get(1)).cached);
    }

    @Test
    public void networkMonitorSeesAdCalls() {
        List<String> seen = new ArrayList<>();
        NetworkMonitorCallback monitor = (url, ms, error) -> seen.add(url + " " + error);
        Networking.setNetworkMonitorCallback(monitor);
        freshInit("key-monitor");
        // Clearing both maps forces checkUpdate to request the ad type settings instead of reusing
        // those of an earlier test.
        AdTypeSettingsHolder.instance.settings.clear();
        AdTypeSettingsHolder.instance.fetching.clear();
        AdTypeSettingsHolder.instance.checkUpdate(AdFormat.REWARDED);
        waitFor(() -> !seen.isEmpty());
        // The monitor gets the URL and the error; string concatenation prints a null error as
        // "null", so the call ended without one.
        assertTrue(seen.get(0), seen.get(0).endsWith("/vallania/adtypeSetting null"));
        waitFor(() -> AdTypeSettingsHolder.instance.settings.containsKey(AdFormat.REWARDED));
        assertEquals(3600, AdTypeSettingsHolder.instance.getUnitSettings(AdFormat.REWARDED).timeoutSetting.expireSeconds);
    }

    @Test
    public void trackingDataTakesTheSessionsAd() throws Exception {
        FlowContext context = new FlowContext();
        context.put("is_hb", true);
        context.put("adSessionId", "session-1");
        context.put("show_ad", AdResponse.fromJson(new JSONObject().put("adType", "banner").put("dsp", "dsp-1").put("adUnitId", "123")));
        TrackEventData data = new TrackEventData(context, "imp");
        assertEquals(1, data.hbFlag);
        assertEquals(4, data.adFormat);
        assertEquals("dsp-1", data.dsp);
        assertEquals("123", data.adUnitId);
        assertEquals("session-1", data.adSessionId);
        // With no context there is no bidding flag, and -1 is expected.
        assertEquals(-1, new TrackEventData(null, "imp").hbFlag);
    }

    @Test
    public void crashInSdkCodeIsReported() {
        freshInit("key-crash");
        // The exception class name is taken from the "Caused by:" line, up to the colon.
        assertEquals("java.io.IOException", CrashUtil.extractErrorName("Caused by: java.io.IOException: x"));
        List<Throwable> passedOn = new ArrayList<>();
        CrashUtil crashUtil = new CrashUtil();
        // The default handler is replaced so that the crash is passed to the list instead of the
        // real default handler.
        crashUtil.defaultHandler = (t, e) -> passedOn.add(e);
        IllegalArgumentException crash = null;
        try {
            // Enum valueOf throws IllegalArgumentException with the missing name in its message,
            // so the crash report sent to /collect must contain "NO_SUCH_FORMAT".
            AdFormat.valueOf("NO_SUCH_FORMAT");
        } catch (IllegalArgumentException e) {
            crash = e;
        }
        new CrashUncaughtHandler(crashUtil).uncaughtException(Thread.currentThread(), crash);
        // The handler must report the crash and also pass it on to the default handler exactly
        // once.
        assertEquals(1, passedOn.size());
        waitFor(() -> received("/collect", "NO_SUCH_FORMAT"));
        assertTrue(received("/collect", "\"event_name\":\"crash\""));
    }

    @Test
    public void unexpiredCachedAdIsKeptAndFound() throws Exception {
        CampaignDao dao = new CampaignDao(RuntimeEnvironment.getApplication());
        AdResponse ad = AdResponse.fromJson(new JSONObject().put("id", "camp-1").put("adType", "interstitial")
                .put("adUnitId", "unit-9").put("status", 1).put("validTime", 3600));
        assertTrue(dao.insert(ad));
        assertEquals(1, dao.queryByUnitId(1, "unit-9").size());
        assertEquals(1, dao.queryAdResponses(3, "unit-9").size());
        // A validity of 3600 keeps the campaign unexpired, so nothing is deleted and it can still
        // be queried afterwards.
        assertEquals(0, dao.deleteInvalid("unit-9"));
        assertEquals("camp-1", dao.queryByUnitId(0, "unit-9").get(0).getId());
    }

    @Test
    public void unitSettingsWithoutExpiryAreNotRefetched() {
        freshInit("key-unit-keep");
        AdUnitSettingManager manager = new AdUnitSettingManager();
        manager.checkUpdate(AdFormat.INTERSTITIAL, "456");
        waitFor(() -> manager.settings.get("interstitial_456").fetchTime > 0);
        assertTrue(manager.settings.get("interstitial_456").fetchTime > 0);
        manager.checkUpdate(AdFormat.INTERSTITIAL, "456");
        // The settings fetched for this unit carry no expiry, so a second check starts no fetch.
        assertFalse(manager.fetchingFlags.get("interstitial_456"));
    }
}
