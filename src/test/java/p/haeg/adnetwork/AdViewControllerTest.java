package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

/**
 * The base chain's view controller: on the ad page's first message it fills the ad's params from
 * its network wrapper and posts them as ON_PARAMS_READY, which the feature flows read.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    /** A stand-in GAM banner view that keeps its ad response one object deep. */
    static class StandInBannerView {
        /**
         * The id pattern crid=[a-z0-9]+ finds crid=cr77 in this body; with the key crid= cut off,
         * the id is cr77, which the params must carry as getAdView.
         */
        private final Object response = new Object() {
            private final String body = "https://ads.example/ad?crid=cr77&w=320";
        };
    }

    @Test
    public void firstPageMessagePostsTheWrappersParamsAndMarksTheImpression() throws Exception {
        GamBannerConfig config = new GamBannerConfig(new JSONObject(
                "{\"banner\":{\"cid\":[{\"key\":\"crid=\",\"reg\":\"crid=[a-z0-9]+\",\"md\":3}]}}"));
        StandInBannerView view = new StandInBannerView();
        GamAdWrapper wrapper = new GamAdWrapper(view, new MediatorExtraData(AdSdk.ADMOB, view, AdFormat.BANNER, "unit-1"),
                config, null, false);
        wrapper.getAdId(view); // the wrapper finds the creative's id in its ad and keeps it

        EventBus bus = new EventBus(CoroutineScopes.INSTANCE.getLazyScope());
        CopyOnWriteArrayList<AdParams> posted = new CopyOnWriteArrayList<>();
        bus.register(new EventBusParams<AdParams>(AdLifecycleEvent.ON_PARAMS_READY, p -> {
            posted.add(p);
            return Unit.INSTANCE;
        }));
        AdViewController controller = new AdViewController(AdFormat.BANNER, view, bus, false, false, false, null);
        controller.bind("wrapper-1", wrapper, NativeAdType.NATIVE_BANNER_AD, null);
        WeakReference<WebView> page = new WeakReference<>(new WebView(RuntimeEnvironment.getApplication()));

        controller.sendMessage(page, "https://ads.example/landing", false);
        controller.sendMessage(page, "https://ads.example/landing2", false); // params go once a load

        assertTrue(await(() -> !posted.isEmpty()));
        // This waits past the first post so that a second ON_PARAMS_READY from the second message
        // would still be counted before the size check.
        Thread.sleep(200);
        assertEquals(1, posted.size());
        AdParams params = posted.get(0);
        assertEquals("unit-1", params.getAdUnitId());
        // The ad SDK comes from the GAM wrapper, while the mediation SDK is the ADMOB value given
        // in MediatorExtraData.
        assertEquals(AdSdk.GAM, params.getAdSdk());
        assertEquals(AdSdk.ADMOB, params.getMediationSdk());
        assertEquals("cr77", params.getAdView());
        // Params were posted only once, yet they hold the second message's url, landing2, not the
        // first one.
        assertEquals("https://ads.example/landing2", params.getUrl());
        assertEquals(NativeAdType.NATIVE_BANNER_AD, params.getFormatType());
        // The dashboard's impression row for the format.
        assertTrue(await(() -> AdUnitRegistry.INSTANCE.getRewardedAds().get(AdFormat.BANNER) == IntegrationStatus.SUCCESS_IMPRESSION));
    }

    /**
     * This polls every 20 ms for up to 5 s. The final check lets a condition that is met right at
     * the deadline still pass.
     */
    private static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again rather than dropped, so the interrupt stays
                // visible to the caller.
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
