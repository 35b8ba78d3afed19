package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-network wrappers (AdAdapter2): the GAM banner's ad id, which the verdict on a shown ad
 * reports, comes from the ad's markup by the configured pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {

    /** A stand-in GAM banner view that keeps its ad response one object deep. */
    static class StandInBannerView {
        private final Object response = new Object() {
            private final String body = "https://ads.example/ad?crid=cr77&w=320";
        };
    }

    @Test
    public void gamBannerAdIdIsParsedByTheConfiguredPatternAndKeptUntilRelease() throws Exception {
        // The GAM banner config as AdapterManager builds it from the network's SDK config.
        GamBannerConfig config = new GamBannerConfig(new JSONObject(
                "{\"banner\":{\"cid\":[{\"key\":\"crid=\",\"reg\":\"crid=[a-z0-9]+\",\"md\":3}]}}"));
        StandInBannerView view = new StandInBannerView();
        GamAdWrapper wrapper = new GamAdWrapper(view, new MediatorExtraData(AdSdk.GAM, view, AdFormat.BANNER, "unit-1"),
                config, null, false);

        // The pattern crid=[a-z0-9]+ matches crid=cr77 in the body; with the key crid= removed,
        // cr77 is left.
        assertEquals("cr77", wrapper.getAdId(view));
        assertEquals("cr77", wrapper.getAdId(new Object())); // the id found is kept
        wrapper.release();
        assertEquals("", wrapper.getAdId(new Object())); // never null
    }

    @Test
    public void gamBannerBuiltBeforeItsConfigLoadedGivesAnEmptyAdId() {
        // GamBannerAdNetwork builds its first wrapper while constructing, before onAdPrepare loads the config.
        StandInBannerView view = new StandInBannerView();
        // A null config means no pattern to search with, so the id comes back as "" rather than
        // null.
        GamAdWrapper wrapper = new GamAdWrapper(view, new MediatorExtraData(AdSdk.GAM, view, AdFormat.BANNER, "unit-1"),
                null, null, false);

        assertEquals("", wrapper.getAdId(view));
    }
}
