package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties;
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Set;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    private static final String BLOCKED = "<a href=\"https://cdn.blocked-ads.example/c\"><img src=\"https://clean.example/i.png\"></a>";
    private static final String REPORTED = "{\"click\":\"https://click-trap.example/l\"}";
    private static final String CLEAN = "<img src=\"https://clean.example/i.png\">";

    private final AdQualityAdapterManager manager = new AdQualityAdapterManager();
    private final List<String> heard = new ArrayList<>();
    private WebView view; // held here: the processor keeps only a weak reference

    /** The mediation's callback: hears the verdict of each ad it hands in. */
    private class Mediation implements AdQualityListener, AdEventListener {
        @Override
        public void onAdVerified(Object adObject, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            heard.add("verified " + adNetworkName);
        }

        @Override
        public void onAdNotVerified(Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                                    int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            heard.add(reason + " " + adNetworkName);
        }

        @Override
        public void onAdIncident(Object adObject, @NonNull AdFormat adFormat, @NonNull String unitId, int adNetworkId,
                                 @NonNull String adNetworkName, @NonNull String creativeId,
                                 @NonNull AdBlockReason[] block, @NonNull AdBlockReason[] report, long timestamp) {
            heard.add("incident " + adNetworkName + " " + creativeId + " block=" + List.of(block) + " report=" + List.of(report));
        }
    }

    /** The block list and the network tables; an init left running by another test reloads under the same lock. */
    private static void config() {
        SharedPrefs.instance = null;
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{\"domains\":{\"blocked-ads.example\":{\"v\":\"1.0#2\"}},"
                + "\"clkDomains\":{\"click-trap.example\":{\"v\":\"0.1#1\"}}}");
        String versions = "[{\"ad_ver\":\"22.0.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"24.0.0\",\"sdk_ver\":\"2.31.0\"}]";
        AHConfig.INSTANCE.getSdkConfig().storeDecodedData("{\"ad_supported\":{\"admob\":true,\"max\":true},"
                + "\"native_ad_support\":{\"admob\":" + versions + ",\"max\":[{\"ad_ver\":\"12.0.0\",\"sdk_ver\":\"2.0.0\"}]}}");
        AdapterManager.instance = null;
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
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{}");
        AdapterManager.instance = null;
    }

    private VerificationStatus verify(Object ad, AdSdk network, String content) {
        return manager.verifyAd(ad, AdFormat.INTERSTITIAL, content, network.getId(), "unit-1", "net-unit", null, "cr-1", null, new Mediation());
    }

    @Test
    public void creativesAreBlockedReportedOrVerifiedByTheBlockList() {
        synchronized (AdapterManager.lock) {
        config();
        Object blocked = new Object(), reported = new Object(), clean = new Object();
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, verify(clean, AdSdk.ADMOB, CLEAN));
        verify(blocked, AdSdk.ADMOB, BLOCKED);
        verify(reported, AdSdk.ADMOB, REPORTED);

        assertEquals(List.of("verified ADMOB",
                "incident ADMOB cr-1 block=[" + AdBlockReason.BLOCKLIST_TYPE_MALICIOUS + "] report=[]",
                "incident ADMOB cr-1 block=[] report=[" + AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, manager.getAdState(AdFormat.INTERSTITIAL, blocked));
        assertEquals(AdStateResult.REPORTED, manager.getAdState(null, reported));
        assertEquals(AdStateResult.VERIFIED, manager.getAdState(AdFormat.INTERSTITIAL, clean));
        manager.removeAd(blocked, AdFormat.INTERSTITIAL);
        assertEquals(AdStateResult.UNKNOWN, manager.getAdState(AdFormat.INTERSTITIAL, blocked));
        }
    }

    @Test
    public void unsupportedNetworksAndMismatchedAdaptersAreNotVerified() {
        synchronized (AdapterManager.lock) {
        config();
        Object ad = new Object();
        assertEquals(VerificationStatus.DO_NOT_WAIT, verify(ad, AdSdk.FACEBOOK, BLOCKED));
        verify(ad, AdSdk.MAX, BLOCKED);
        // With no content the ad is left for display.
        verify(ad, AdSdk.ADMOB, null);
        assertEquals(List.of("AD_NETWORK_NOT_SUPPORTED FACEBOOK", "ADAPTER_VERSION_MISMATCH MAX", "AD_VALIDATED_ON_DISPLAY ADMOB"), heard);
        assertEquals(AdStateResult.UNKNOWN, manager.getAdState(null, ad));
        }
    }

    @Test
    public void aCustomNetworkIsAskedForItsWinningBidAndToldOfTheBlock() {
        synchronized (AdapterManager.lock) {
        config();
        List<String> network = new ArrayList<>();
        manager.getCustomAdNetworkAdapter(AdSdk.CUSTOM).initAdQualityService(new AdQualityAdNetworkProtocol() {
            @NonNull
            @Override
            public AdQualityAdNetworkProperties getWinningBid(@NonNull String unitId, @NonNull AdFormat format, @NonNull Object ad) {
                network.add("bid " + unitId);
                return new AdQualityAdNetworkProperties(unitId, format, AdSdk.CUSTOM, "net-unit", BLOCKED, "cr-7", null, null);
            }

            @Override
            public void onAdBlockedCleanCache(@NonNull String unitId, @NonNull AdFormat format, @NonNull Object ad,
                                              @NonNull String netUnitId, @NonNull String creativeId) {
                network.add("clean " + netUnitId + " " + creativeId);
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
        List<AdAnalysisResult> results = new ArrayList<>();
        manager.analyzeAd(new AdAnalysisParameters(new Object(), AdFormat.BANNER, AdSdk.CUSTOM, "unit-9", null, null, null, null, null),
                (result, info) -> results.add(result));
        assertEquals(List.of("bid unit-9", "clean net-unit cr-7"), network);
        assertEquals(List.of(AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY), results);
        MibeFenInternal.INSTANCE.getAdNetworkProtocols().clear();
        }
    }

    @Test
    public void anAdWebViewsUrlsAreBlockedOrReported() throws Exception {
        List<String> calls = new ArrayList<>();
        UrlResultListener listener = (UrlResultListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UrlResultListener.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == boolean.class) return false;
                    calls.add(method.getName() + (method.getName().equals("onBlocked") ? " " + args[1] : ""));
                    if (method.getName().equals("onBlockItems")) ((SafeTask) args[2]).call();
                    return null;
                });
        view = new WebView(RuntimeEnvironment.getApplication());
        WeakReference<WebView> webView = new WeakReference<>(view);
        synchronized (AdapterManager.lock) {
        config();
        WebViewUrlProcessor clean = new WebViewUrlProcessor(null, listener);
        assertFalse(clean.checkUrls(webView, Set.of("https://clean.example/a.png")));
        WebViewUrlProcessor ad = new WebViewUrlProcessor(null, listener);
        ad.checkUrls(webView, Set.of("https://clean.example/a.png", "https://ads.blocked-ads.example/x.js"));
        assertEquals(AdStateResult.BLOCKED, ad.getAdResult().getAdStateResult());
        assertEquals(List.of("onBlockItems", "onBeforeBlock", "onBlocked [" + AdBlockReason.BLOCKLIST_TYPE_MALICIOUS + "]"), calls);
        }
    }
}
