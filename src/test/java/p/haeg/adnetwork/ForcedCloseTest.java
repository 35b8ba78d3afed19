package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import localserver.LocalServer;

/**
 * What the SDK does on its own once started for interstitials: it closes a handed-in ad's activity at the ad's time
 * limit, and sends the app crash stored in the last run at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedCloseTest {

    private static final AHSdkConfiguration INTERSTITIALS = new AHSdkConfiguration.Builder().enable(true)
            .adFormats(List.of(AdFormat.INTERSTITIAL)).build();

    @Test
    public void aHandedInInterstitialIsClosedAtItsNetworksTimeLimit() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        StartedSdk.start(app, INTERSTITIALS);
        MaxInterstitialAd ad = new MaxInterstitialAd("timed", AppLovinSdk.getInstance(app), app);
        List<String> heard = new CopyOnWriteArrayList<>();
        MaxAdListener wrapping = MibeFen.addInterstitial(AdSdk.MAX, ad, new MaxAdListener() {
            public void onAdLoaded(MaxAd loaded) { heard.add("loaded"); }
            public void onAdLoadFailed(String id, MaxError error) { heard.add("load failed"); }
            public void onAdDisplayed(MaxAd loaded) { heard.add("displayed"); }
            public void onAdClicked(MaxAd loaded) { heard.add("clicked"); }
            public void onAdHidden(MaxAd loaded) { heard.add("hidden"); }
            public void onAdDisplayFailed(MaxAd loaded, MaxError error) { heard.add("display failed"); }
        }, null);
        MaxAd loaded = InterstitialFamilyTest.maxAd("timed", "https://clean.example/c");
        wrapping.onAdLoaded(loaded);
        assertTrue(await(() -> MibeFen.getInterstitialResult(ad).getAdStateResult() == AdStateResult.VERIFIED, 5000));
        // MAX shows it in AppLovin's activity; the block list gives AppLovin's interstitials 2 s.
        Activity shown = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get();
        wrapping.onAdDisplayed(loaded);
        assertFalse(await(shown::isFinishing, 1500));
        assertTrue(await(shown::isFinishing, 3000));
        assertEquals(List.of("loaded", "displayed"), heard);
    }

    @Test
    public void theLastRunsAppCrashIsSentOnceAtTheNextStartAndAnEventOnlyInDebugModeIsNot() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPrefs.instance = new SharedPrefs(app);
        Throwable game = new IllegalStateException("no board");
        game.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.evrora.chessclubpilot.Board", "move", null, 1)});
        assertFalse(CrashReporter.INSTANCE.reportCrash(new Exception(new RuntimeException("game loop", game))));

        StartedSdk.start(app, INTERSTITIALS);
        ErrorReporter.report(ErrorCode.LP_STAT, "no board stats"); // debug mode is off in the block list
        assertTrue(await(() -> !events("\"APP_CRASH\"").isEmpty(), 5000));
        JSONObject sent = new JSONObject(events("\"APP_CRASH\"").get(0));
        assertEquals("app_crash", sent.getString("name"));
        assertTrue(sent.getString("extraInfo").contains("game loop"));
        assertTrue(events("\"LP_STAT\"").isEmpty());
        // Sent once: the start after that has no crash to send.
        MibeFenInternal.INSTANCE.getExceptionHandler().onClean();
        await(() -> false, 1000);
        assertEquals(1, events("\"APP_CRASH\"").size());
    }

    /** The bodies of this app's SDK events that reached the stand-in server's report endpoint, naming the text. */
    private static List<String> events(String text) {
        return LocalServer.start().requests().stream()
                .filter(r -> r.path.equals("/mibefen/api/report") && r.body.contains("no board") && r.body.contains(text))
                .map(r -> r.body).collect(Collectors.toList());
    }

    /** The close runs on the main looper, which the app's system would run. */
    private static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
