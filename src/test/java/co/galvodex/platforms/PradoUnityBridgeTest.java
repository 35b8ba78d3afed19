/*
 * Robolectric tests of PradoUnityBridge, whose messages to the game object appear in the log under
 * the UnityPlayer tag as GameObject.method(argument). Each test gets the bridge singleton for a
 * new activity and turns fill on. It then compares, in order, the messages logged since it last
 * read them.
 */
package co.galvodex.platforms;

import android.app.Activity;

import co.galvodex.PradoHost;

import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import localserver.PradoRoutes;

import static co.galvodex.PradoHost.await;
import static co.galvodex.PradoHost.idle;
import static co.galvodex.PradoHost.page;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PradoUnityBridgeTest {
    private Activity activity;
    private PradoUnityBridge bridge;

    @Before
    public void setUp() {
        activity = PradoHost.activity();
        PradoRoutes.fill = true;
        bridge = PradoUnityBridge.getInstance(activity);
    }

    /**
     * Returns the messages logged since the last clear and then clears the log, so each assertion
     * sees only new messages.
     */
    private static List<String> messages() {
        List<String> messages = ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return messages;
    }

    private void initialize() {
        ShadowLog.clear();
        // The last argument, Ads, is the game object name that starts every message.
        bridge.initialize(activity, "12345", "c2VjcmV0", "2022.3", "Ads");
        // Waits for any message, not just success, so a failed init still reaches the assertion
        // below.
        await(() -> !ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        assertEquals(List.of("Ads.onSDKInitSuccess()"), messages());
    }

    @Test
    public void loadsWaitForInitAndRewardedRelaysEveryEventToTheGameObject() throws Exception {
        // Reset first so the bad-id init below really runs and fails.
        PradoHost.uninitialize();
        ShadowLog.clear();
        bridge.initialize(activity, "12ab", "c2VjcmV0", "2022.3", "Ads");
        // Load and show before a successful init fail at once, since their messages are read
        // without any idling.
        bridge.loadRewardedAd();
        bridge.showRewardedAd();
        assertEquals(Arrays.asList("Ads.onSDKInitError(Invalid publisher id! Please check you publisher id..)",
                "Ads.onRewardedFailedToLoad(SDK not initialised)", "Ads.onRewardedFailedToShow(Rewarded not loaded)"), messages());
        initialize();
        bridge.loadRewardedAd();
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=rewarded");
        page.onViewReady();
        idle();
        bridge.showRewardedAd();
        idle();
        page.onImpression();
        page.onRewarded();
        page.onClose();
        idle();
        assertEquals(Arrays.asList("Ads.onRewardedLoaded()", "Ads.onRewardedShown()", "Ads.onRewardedImpression()",
                "Ads.onRewardedReceived()", "Ads.onRewardedClosed()"), messages());
    }

    @Test
    public void bannerShowsItselfWhenAutoShowIsOnAndHides() {
        initialize();
        // true turns auto show on, so onBannerShown arrives without a separate show call.
        bridge.loadBannerAd(true);
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=banner");
        page.onViewReady();
        idle();
        page.onImpression();
        idle();
        // Hiding the banner is reported as onBannerClosed.
        bridge.hideBannerAd();
        idle();
        assertEquals(Arrays.asList("Ads.onBannerLoaded()", "Ads.onBannerShown()", "Ads.onBannerImpression()", "Ads.onBannerClosed()"), messages());
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() {
        initialize();
        // A show before any load only reports onInterstitialFailedToShow.
        bridge.showInterstitialAd();
        bridge.loadInterstitialAd();
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=interstitial");
        page.onViewReady();
        idle();
        bridge.showInterstitialAd();
        idle();
        page.onClose();
        idle();
        assertEquals(Arrays.asList("Ads.onInterstitialFailedToShow(Interstitial not loaded)", "Ads.onInterstitialLoaded()",
                "Ads.onInterstitialShown()", "Ads.onInterstitialClosed()"), messages());
    }
}
