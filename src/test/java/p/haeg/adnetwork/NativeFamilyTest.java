/*
 * Runs an AdMob NativeAd through the SDK's handler path and checks both the verdict and the
 * callbacks on the app's AHAnalyze listener. load builds MediationParams, creates the handler with
 * AdAdapterFactory.create and stores it under the ad. It then triggers verification with
 * getAdResult and pumps the main looper until a callback arrives. Each test then reads the result
 * back by the same ad object and format.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHAnalyze;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * An AdMob native ad through its factory to a verdict. No public call hands a native ad in, so the test does what
 * MibeFen.add* does for the other formats: MediationParams with the native holder, AdAdapterFactory.create, the
 * handler kept in the ad store; the handler's verification (getAdResult) runs the router's native session.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeFamilyTest {

    /**
     * Holds callback texts in arrival order. load stops waiting as soon as this list is non-empty,
     * so it must be cleared before a second load.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Boxed so that null means onAdBlocked never ran, which is distinct from an explicit false.
     */
    private Boolean newAdAsked;

    /** The app's own listener. */
    private final AHAnalyze app = new AHAnalyze() {
        @Override
        public void onAdAnalyzed(@NonNull AdAnalyzedInfo info) {
            heard.add("analyzed " + info.getResult());
        }

        @Override
        public void onAdBlocked(@NonNull AdIncidentInfo info) {
            heard.add("blocked " + List.of(info.getBlockReasons()));
            newAdAsked = info.getShouldLoadNewAd();
        }
    };

    private NativeAd load(String body) throws Exception {
        NativeAd ad = new NativeAd();
        ad.setHeadline("Chess sets");
        ad.setBody(body);
        MediationParams params = new MediationParams(AdSdk.ADMOB, ad, null, null, app, "ca-app-pub-1/native");
        params.setWebView(WebViewHolder.ADMOB_NATIVEAD);
        params.setAdFormat(AdFormat.NATIVE);
        AdLifecycleHandler handler = AdAdapterFactory.create(params);
        // This store entry is what MibeFenInternal.getAdResult later looks up by format and ad
        // object.
        MibeFenInternal.INSTANCE.getAdStore().putAd(AdFormat.NATIVE, ad, handler);
        handler.getAdResult();
        // Polls at most 20 times with 20 ms sleeps, roughly 400 ms in all. The loop ends early
        // once any callback is heard; running out of tries with nothing heard is not reported
        // here.
        for (int i = 0; i < 20 && heard.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ad;
    }

    @Test
    public void nativeAdIsBlockedByItsContentAndACleanOneVerified() throws Exception {
        StartedSdk.start(Robolectric.buildActivity(Activity.class).setup().get());

        AdResult blocked = MibeFenInternal.INSTANCE.getAdResult(load("Play at https://blocked-ads.example/chess"), AdFormat.NATIVE);
        assertEquals(AdStateResult.BLOCKED, blocked.getAdStateResult());
        // The blocked host in the body must produce exactly one reason, both in the result's set
        // and in the recorded callback text.
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), blocked.blockReasons);
        assertEquals(List.of("blocked [BLOCKLIST_TYPE_MALICIOUS]"), heard);

        // Cleared so the second load's wait loop does not stop at once on the first ad's callback.
        heard.clear();
        AdResult clean = MibeFenInternal.INSTANCE.getAdResult(load("Play at https://clean.example/chess"), AdFormat.NATIVE);
        assertEquals(AdStateResult.VERIFIED, clean.getAdStateResult());
        assertEquals(List.of("analyzed ANALYZED_SUCCESSFULLY_ON_AD_LOAD"), heard);
    }

    @Test
    public void aBlockedNativeAdAsksForANewAd() throws Exception {
        StartedSdk.start(Robolectric.buildActivity(Activity.class).setup().get());

        load("Play at https://blocked-ads.example/chess");
        assertEquals(Boolean.TRUE, newAdAsked);
    }
}
