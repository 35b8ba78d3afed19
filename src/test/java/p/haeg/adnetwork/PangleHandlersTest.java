/*
 * Checks the Pangle side of the handler routing. The first test drives PangleInterstitialHandler's
 * load listener as Pangle would and expects the load to reach the publisher only after the handler
 * has set up its adapter, while an error passes straight through. The second puts a native config
 * for Pangle into the shared AdapterManager map and expects AdNetworkRouter to dig a Pangle native
 * ad out of an AdMob ad nested as deep as that config gives. Storage is set before each test
 * because the handlers use it.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The Pangle interstitial handler between Pangle's load callback and the publisher's. */
@RunWith(RobolectricTestRunner.class)
public class PangleHandlersTest {

    /**
     * Records each load as the ad object itself and each error as "code:message", so one list
     * holds both in arrival order.
     */
    static class Publisher implements PAGInterstitialAdLoadListener {
        final List<Object> events = new ArrayList<>();
        @Override public void onAdLoaded(PAGInterstitialAd ad) { events.add(ad); }
        @Override public void onError(int code, String message) { events.add(code + ":" + message); }
    }

    @Before
    public void setUp() {
        // Each test starts with fresh storage and database references on the static fields the
        // handlers read.
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static PangleInterstitialHandler handler(Publisher publisher) {
        // The ad is a placeholder object, the publisher listener is the fourth argument and the
        // unit id is "unit-1"; the format is set after construction.
        MediationParams params = new MediationParams(AdSdk.PANGLE, new Object(), null, publisher, null, "unit-1");
        params.setAdFormat(AdFormat.INTERSTITIAL);
        return new PangleInterstitialHandler(params);
    }

    @Test
    public void loadReachesThePublisherAfterTheAdapterAndErrorsGoStraightThrough() throws InterruptedException {
        Publisher publisher = new Publisher();
        PangleInterstitialHandler handler = handler(publisher);
        PAGInterstitialAd ad = new PAGInterstitialAd(Collections.singletonMap("tag_id", "tag-9"));

        handler.getState().onAdLoaded(ad);
        // The interaction listener is already on the ad when onAdLoaded returns, before any looper
        // idling.
        assertNotNull(ad.getAdInteractionListener());
        // The placement id comes from the ad's "tag_id" entry, "tag-9", not from the params'
        // "unit-1".
        assertEquals("tag-9", handler.createAdDescriptor(ad, null, null).getPlacementId());
        // The publisher's load arrives only after the main looper runs; up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && publisher.events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(ad, publisher.events.get(0));
        assertNotNull(handler.adapter);

        // An error needs no idling: it is in the publisher's list right after the call, following
        // the load at index 0.
        handler.getState().onError(3, "no fill");
        assertEquals("3:no fill", publisher.events.get(1));
    }

    @Test
    public void nativeAdInsideAnAdMobAdIsFoundAsDeepAsTheNativeConfigSays() throws Exception {
        // The native config for Pangle nests md 5 under native and g_obj, and goes into the shared
        // adObjects map, which the last line of the test clears again.
        AdapterManager.getDefaultInstance().adObjects.put(AdSdk.PANGLE, new HashMap<>(Collections.singletonMap(AdFormat.NATIVE,
                new NativeDetailsConfig(new JSONObject().put("native", new JSONObject().put("g_obj", new JSONObject().put("md", 5)))))));
        PAGNativeAd nativeAd = new PAGNativeAd(Collections.emptyMap(), null);
        Object admobAd = nativeAd;
        // Five levels of one-element arrays, the same count as the config's md value, so the
        // native ad sits exactly as deep as the config allows.
        for (int i = 0; i < 5; i++) admobAd = new Object[]{admobAd};
        MediatorExtraData extra = new MediatorExtraData(AdSdk.ADMOB, admobAd, AdFormat.NATIVE, "admob-native");
        // The ad comes from AdMob but names Pangle as its SDK type, which the router uses to build
        // the Pangle native session.
        extra.setSdkType(AdSdk.PANGLE);
        // No analysis handler is passed, and the bus uses the eager scope rather than the lazy
        // one.
        AdSessionBase session = AdNetworkRouter.INSTANCE.createHandler(new AdNetworkParams(null, extra, admobAd,
                new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null));
        // The session's ad view must be the inner native ad object itself, not one of the wrapping
        // arrays.
        assertSame(nativeAd, session.getAdView());
        AdapterManager.getDefaultInstance().adObjects.remove(AdSdk.PANGLE);
    }
}
