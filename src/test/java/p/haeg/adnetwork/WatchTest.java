/*
 * Drives the SDK as a mediation would, through the AdQualityAdapterManager from
 * useAsDirectMediation. Each test starts the SDK once, hands in network ad objects with verifyAd
 * and a Mediation listener that writes every verdict as text into heard, then reads states with
 * getAdState, lets ads go with removeAd or sends display, click and close. AdView ads carry their
 * creative as ad JSON, and GAM banners also answer page scripts from a WebView child, with blocks
 * and reports checked on the local server's report posts. The last test goes below the manager to
 * WebViewUrlProcessor, preparing block list, SDK tables and adapters in config while holding
 * AdapterManager.lock.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties;
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mediation side: each ad a mediation hands in runs through its own engine (MediationAdBase) to the network's session. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * Synchronized because the SDK's callbacks and the test thread both reach it; a new list for
     * each test, as JUnit makes a new instance.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private WebView view; // held here: the processor keeps only a weak reference

    /** The mediation's callback, of the public type only: hears the verdict of each ad it hands in. */
    private class Mediation implements AdQualityListener {
        @Override
        public void onAdVerified(Object adObject, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            heard.add("verified " + adNetworkName);
        }

        @Override
        public void onAdNotVerified(Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                                    int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            // The reason's name comes first, for example "AD_NETWORK_NOT_SUPPORTED Smaato".
            heard.add(reason + " " + adNetworkName);
        }

        @Override
        public void onAdIncident(Object adObject, @NonNull AdFormat adFormat, @NonNull String unitId, int adNetworkId,
                                 @NonNull String adNetworkName, @NonNull String creativeId,
                                 @NonNull AdBlockReason[] block, @NonNull AdBlockReason[] report, long timestamp) {
            // List.of on the arrays prints them in brackets, for example "incident AdMob
            // unit-blocked block=[BLOCKLIST_TYPE_MALICIOUS] report=[]".
            heard.add("incident " + adNetworkName + " " + unitId + " block=" + List.of(block) + " report=" + List.of(report));
        }
    }

    /**
     * The SDK started by the mediation as its direct mediation (with the app's key), which hears the start's success.
     * One start only: a second one's config result would destroy the kept engines while the test hands its ads in.
     */
    private static AdQualityAdapterManager startedMediation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        List<String> started = Collections.synchronizedList(new ArrayList<>());
        // The start is given the initialization call as the work to run, so the mediation's
        // listener hears the outcome of that same start.
        StartedSdk.start(activity, () -> mediation.initializeSDK(activity, new AHSdkConfiguration.Builder().enable(true).build(),
                new OnMibeFenInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                        started.add("onSuccess");
                    }

                    @Override
                    public void onFailure(@NonNull InitializationFailureReason reason) {
                        started.add("onFailure " + reason);
                    }
                }));
        // await gives up silently after about 6 s, so the assertion after it is what fails if
        // neither callback came.
        await(() -> !started.isEmpty());
        assertEquals(List.of("onSuccess"), started);
        return mediation;
    }

    /**
     * Up to 300 rounds of 20 ms, about 6 s, idling the main looper each round; it returns without
     * an error on timeout, and every caller asserts afterwards.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop goes on, so an interrupt shortens a
                // wait but does not end it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private VerificationStatus verify(AdQualityAdapterManager mediation, Object ad, AdFormat format, AdSdk network, String unitId) {
        // Fixed network unit "net-unit" and creative "cr-1" for every ad; only the ad, format,
        // network id and unit id vary between calls.
        return mediation.verifyAd(ad, format, null, network.getId(), unitId, "net-unit", null, "cr-1", null, new Mediation());
    }

    private static AdView banner(String creative) {
        // An AdMob-answered banner whose ad JSON is {"html": creative}; the creative has only
        // single quotes, so it fits in the JSON string as it is.
        return new AdView(RuntimeEnvironment.getApplication(), "ca-app-pub-1/3", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()), "{\"html\":\"" + creative + "\"}");
    }

    /** A loaded GAM banner: its ad JSON, and its page as its child view, answering the SDK's lookups as the page's script would. */
    private static AdView gamBanner(String creative) {
        AdView ad = new AdManagerAdView(RuntimeEnvironment.getApplication(), "/6499/unit", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()), "{\"html\":\"" + creative + "\"}");
        // The page is a child view whose evaluateJavascript answers at once in the calling thread.
        ad.addView(new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(@NonNull String script, ValueCallback<String> callback) {
                // A script naming getHtml gets the creative JSON, one naming getTag gets "{}", and
                // any other gets the quoted page URL.
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":\"" + creative + "\"}" : script.contains("getTag") ? "{}" : "\"https://gam.example/ad\"");
            }
        });
        return ad;
    }

    @Test
    public void eachMediatedAdIsJudgedByItsEngineAndABlockIsReportedToTheServer() {
        AdQualityAdapterManager mediation = startedMediation();
        assertTrue(mediation.isMibeFenReady());
        AdView blocked = banner("<a href='https://x.blocked-ads.example/c'>go</a>");
        AdView reported = banner("<a href='https://click-trap.example/c'>go</a>");
        AdView clean = banner("<img src='https://clean.example/i.png'>");
        // Only the status is returned here; the verdict comes later through the Mediation
        // listener.
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, verify(mediation, blocked, AdFormat.BANNER, AdSdk.ADMOB, "unit-blocked"));
        verify(mediation, reported, AdFormat.BANNER, AdSdk.ADMOB, "unit-reported");
        verify(mediation, clean, AdFormat.BANNER, AdSdk.ADMOB, "unit-clean");
        // Waits only for the clean ad, the last handed in, before the three are checked together.
        await(() -> mediation.getAdState(null, clean) != AdStateResult.UNKNOWN);

        assertTrue(heard.toString(), heard.contains("incident AdMob unit-blocked block=[" + AdBlockReason.BLOCKLIST_TYPE_MALICIOUS + "] report=[]"));
        assertTrue(heard.toString(), heard.contains("incident AdMob unit-reported block=[] report=[" + AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY + "]"));
        assertEquals(AdStateResult.BLOCKED, mediation.getAdState(AdFormat.BANNER, blocked));
        // getAdState finds an ad with a null format as well as with its own format.
        assertEquals(AdStateResult.REPORTED, mediation.getAdState(null, reported));
        assertEquals(AdStateResult.VERIFIED, mediation.getAdState(AdFormat.BANNER, clean));
        // Waits for the blocked unit's post before its isBlock flag and the matched host are
        // checked in it.
        await(() -> LocalServer.start().requests().stream().anyMatch(r -> r.path.equals("/mibefen/api/report") && r.body.contains("unit-blocked")));
        assertTrue(LocalServer.start().requests().stream().anyMatch(r -> r.path.equals("/mibefen/api/report")
                && r.body.contains("\"isBlock\":true") && r.body.contains("unit-blocked") && r.body.contains("x.blocked-ads.example")));

        // GAM banners are judged on their page's URLs; the report-only one's post is held until the ad is let go.
        AdView gamBlocked = gamBanner("<video src='https://cdn.blocked-ads.example/v.mp4'></video>");
        AdView gamReported = gamBanner("<video src='https://click-trap.example/v.mp4'></video>");
        verify(mediation, gamBlocked, AdFormat.BANNER, AdSdk.GAM, "unit-gam-blocked");
        verify(mediation, gamReported, AdFormat.BANNER, AdSdk.GAM, "unit-gam-reported");
        // Both GAM verdicts are waited for together, since they come from the pages' script
        // answers.
        await(() -> mediation.getAdState(null, gamBlocked) == AdStateResult.BLOCKED && mediation.getAdState(null, gamReported) == AdStateResult.REPORTED);
        // Letting the reported banner go is what sends its held report post.
        mediation.removeAd(gamReported, AdFormat.BANNER);
        // Waits until exactly two report posts name a "unit-gam-" unit.
        await(() -> LocalServer.start().requests().stream().filter(r -> r.path.equals("/mibefen/api/report") && r.body.contains("unit-gam-")).count() == 2);
        // Posts with "adNetwork":2 are kept and each body becomes its unit name plus its isBlock
        // flag, for example "unit-gam-reported false"; sorting makes the order of the two posts
        // irrelevant.
        assertEquals(List.of("unit-gam-blocked true", "unit-gam-reported false"), LocalServer.start().requests().stream()
                .filter(r -> r.path.equals("/mibefen/api/report") && r.body.contains("unit-gam-") && r.body.contains("\"adNetwork\":2"))
                .map(r -> r.body.replaceAll(".*\"(unit-gam-[a-z]+)\".*", "$1") + " " + r.body.contains("\"isBlock\":true")).sorted().toList());

        mediation.removeAd(blocked, AdFormat.BANNER);
        // After removeAd the manager no longer knows the ad, so its state falls back to UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, mediation.getAdState(AdFormat.BANNER, blocked));
        // A config result destroys the kept engines; the ad handed in again gets a new one.
        MibeFenInternal.INSTANCE.clearAdReferences();
        // The clean ad's state is gone too, though it was never removed.
        assertEquals(AdStateResult.UNKNOWN, mediation.getAdState(AdFormat.BANNER, clean));
        verify(mediation, clean, AdFormat.BANNER, AdSdk.ADMOB, "unit-clean");
        // Asserted straight after verifyAd with no wait: the fresh engine has the VERIFIED state
        // ready at once.
        assertEquals(AdStateResult.VERIFIED, mediation.getAdState(AdFormat.BANNER, clean));
    }

    @Test
    public void unsupportedNetworksAndMismatchedAdaptersAreNotVerified() {
        AdQualityAdapterManager mediation = startedMediation();
        Object ad = new Object();
        // An unsupported network gets DO_NOT_WAIT, and its not-verified verdict is already in
        // heard with no wait.
        assertEquals(VerificationStatus.DO_NOT_WAIT, verify(mediation, ad, AdFormat.INTERSTITIAL, AdSdk.SMAATO, "unit-1"));
        // A plain object handed in as a MAX interstitial gets an adapter-version-mismatch verdict.
        verify(mediation, ad, AdFormat.INTERSTITIAL, AdSdk.MAX, "unit-1");
        assertEquals(List.of("AD_NETWORK_NOT_SUPPORTED Smaato", "ADAPTER_VERSION_MISMATCH MAX"), heard);
        // Neither ad is kept, so the manager reports UNKNOWN for the shared object.
        assertEquals(AdStateResult.UNKNOWN, mediation.getAdState(null, ad));
    }

    @Test
    public void aRegisteredNetworksBlockedWinningBidIsKeptAndTheNetworkToldToDropIt() {
        AdQualityAdapterManager mediation = startedMediation();
        List<String> network = new ArrayList<>();
        mediation.getCustomAdNetworkAdapter(AdSdk.CUSTOM).initAdQualityService(new AdQualityAdNetworkProtocol() {
            @NonNull
            @Override
            public AdQualityAdNetworkProperties getWinningBid(@NonNull String unitId, @NonNull AdFormat format, @NonNull Object ad) {
                // The winning bid's markup loads an image from a blocked-ads.example subdomain,
                // which the block list blocks.
                return new AdQualityAdNetworkProperties(unitId, format, AdSdk.CUSTOM, "net-unit-7",
                        "<img src='https://cdn.blocked-ads.example/i.png'>", "cr-7", null, null);
            }

            @Override
            public void onAdBlockedCleanCache(@NonNull String unitId, @NonNull AdFormat format, @NonNull Object ad,
                                              @NonNull String netUnitId, @NonNull String creativeId) {
                // Records what the network is told to drop: unit, network unit and creative id.
                network.add("clean " + unitId + " " + netUnitId + " " + creativeId);
            }

            @NonNull
            @Override
            public String adNetworkAdapterName(@NonNull AdFormat adFormat) {
                return "custom";
            }

            @NonNull
            @Override
            public String getAdNetworkVersion() {
                return "1.0";
            }
        });
        Object ad = new Object();
        try {
            // The protocol registry is shared state, so it is cleared in finally even if verifyAd
            // throws.
            verify(mediation, ad, AdFormat.REWARDED, AdSdk.CUSTOM, "unit-7");
        } finally {
            MibeFenInternal.INSTANCE.getAdNetworkProtocols().clear();
        }
        // The incident and the clean-cache call are both in place right after verifyAd returns,
        // with no wait.
        assertEquals(List.of("incident Custom unit-7 block=[" + AdBlockReason.BLOCKLIST_TYPE_MALICIOUS + "] report=[]"), heard);
        assertEquals(List.of("clean unit-7 net-unit-7 cr-7"), network);
        // Although the network was told to drop the bid, the manager keeps the ad as BLOCKED until
        // removeAd.
        assertEquals(AdStateResult.BLOCKED, mediation.getAdState(AdFormat.REWARDED, ad));
        mediation.removeAd(ad, AdFormat.REWARDED);
        assertEquals(AdStateResult.UNKNOWN, mediation.getAdState(null, ad));
    }

    @Test
    public void displayClickAndCloseReachTheAdsHandler() {
        AdQualityAdapterManager mediation = startedMediation();
        InterstitialAd ad = new InterstitialAd("ca-app-pub-1/4", new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()));
        verify(mediation, ad, AdFormat.INTERSTITIAL, AdSdk.ADMOB, "unit-1");
        // The engine the manager keeps for the ad, read from its direct mediation references.
        MediationAdBase<?> engine = (MediationAdBase<?>) mediation.getDirectMediationAdReferences().getAd(AdFormat.INTERSTITIAL, ad);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        for (AdLifecycleEvent event : List.of(AdLifecycleEvent.ON_AD_DISPLAYED, AdLifecycleEvent.ON_AD_CLICKED, AdLifecycleEvent.ON_AD_CLOSED)) {
            // Collectors are registered before the three calls so no event is missed; each adds
            // the event's name.
            engine.adEvents.collect(event, value -> {
                events.add(event.name());
                return Unit.INSTANCE;
            });
        }
        mediation.onDisplayAd(ad, AdFormat.INTERSTITIAL, null, AdSdk.ADMOB.getId(), "unit-1", "net-unit", null, null, null, null);
        mediation.onAdClicked(ad, AdFormat.INTERSTITIAL);
        mediation.onAdClosed(ad, AdFormat.INTERSTITIAL);
        // Waits for all three and compares as a set, since the order they arrive in is not
        // checked.
        await(() -> events.size() == 3);
        assertEquals(Set.of("ON_AD_DISPLAYED", "ON_AD_CLICKED", "ON_AD_CLOSED"), Set.copyOf(events));
    }

    /** The block list and the network tables; an init left running by another test reloads under the same lock. */
    private static void config() {
        // Clearing the static instance before getInstance makes storage be built again for this
        // application.
        SharedPrefs.instance = null;
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        // One rule of each kind: a host under "domains", whose matches the tests see blocked, and
        // one under "clkDomains", whose matches are only reported.
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{\"domains\":{\"blocked-ads.example\":{\"v\":\"1.0#2\"}},"
                + "\"clkDomains\":{\"click-trap.example\":{\"v\":\"0.1#1\"}}}");
        String versions = "[{\"ad_ver\":\"22.0.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"24.0.0\",\"sdk_ver\":\"2.31.0\"}]";
        // Marks admob and max as supported and gives each a native_ad_support table of ad_ver and
        // sdk_ver pairs.
        AHConfig.INSTANCE.getSdkConfig().storeDecodedData("{\"ad_supported\":{\"admob\":true,\"max\":true},"
                + "\"native_ad_support\":{\"admob\":" + versions + ",\"max\":[{\"ad_ver\":\"12.0.0\",\"sdk_ver\":\"2.0.0\"}]}}");
        AdapterManager.instance = null;
        // Clearing then getting the default instance builds a new AdapterManager that reads the
        // tables just stored.
        AdapterManager.getDefaultInstance();
        // The registry stores each network found from a background task.
        for (int i = 0; i < 100 && AdapterRegistry.INSTANCE.getAdapterList().size() < 2; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @After
    public void noBlockList() {
        // Shared config and the AdapterManager singleton are reset after every test so the next
        // one starts without them.
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{}");
        AdapterManager.instance = null;
    }

    @Test
    public void anAdWebViewsUrlsAreBlockedOrReported() throws Exception {
        List<String> calls = new ArrayList<>();
        // Methods returning boolean answer false; other calls are recorded by name, onBlocked with
        // its second argument, and onBlockItems runs the task it is given at once, inside the
        // call.
        UrlResultListener listener = (UrlResultListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UrlResultListener.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == boolean.class) return false;
                    calls.add(method.getName() + (method.getName().equals("onBlocked") ? " " + args[1] : ""));
                    if (method.getName().equals("onBlockItems")) ((SafeTask) args[2]).call();
                    return null;
                });
        view = new WebView(RuntimeEnvironment.getApplication());
        WeakReference<WebView> webView = new WeakReference<>(view);
        // The lock is held for both config and the checks, so a concurrent init cannot reload
        // between them.
        synchronized (AdapterManager.lock) {
        config();
        WebViewUrlProcessor clean = new WebViewUrlProcessor(null, listener);
        // A set of only clean URLs makes checkUrls return false and calls no listener method.
        assertFalse(clean.checkUrls(webView, Set.of("https://clean.example/a.png")));
        WebViewUrlProcessor ad = new WebViewUrlProcessor(null, listener);
        // One URL on a blocked-ads.example subdomain among clean ones is enough to block the ad.
        ad.checkUrls(webView, Set.of("https://clean.example/a.png", "https://ads.blocked-ads.example/x.js"));
        assertEquals(AdStateResult.BLOCKED, ad.getAdResult().getAdStateResult());
        // The calls arrive in order: onBlockItems, then onBeforeBlock, then onBlocked with the
        // single malicious reason.
        assertEquals(List.of("onBlockItems", "onBeforeBlock", "onBlocked [" + AdBlockReason.BLOCKLIST_TYPE_MALICIOUS + "]"), calls);
        }
    }
}
