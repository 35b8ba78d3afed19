/*
 * Checks that a Meson banner adapter built through AdapterSession reads its creative id and markup
 * by walking fields of the banner view. Which fields it reads, and at what depth, come from a
 * config. The test installs a MesonBannerAdapter2 config under AdSdk.MESON in the default
 * AdapterManager's adObjects map. The @After step removes that entry so it does not leak into
 * other tests.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/**
 * The Meson banner the router builds reads the creative id and markup from the banner under the
 * keys and depths of the Meson banner config's "cid" and "raw" sections.
 */
@RunWith(RobolectricTestRunner.class)
public class MesonBannerTest {

    /** A banner view holding the ad response one level down, as an SDK's banner does. */
    static class MesonBanner extends FrameLayout {
        /**
         * This anonymous object sits one field below the view, matching md 1 in the config. Its
         * field names crid and adm are the config's key values.
         */
        final Object response = new Object() {
            final String crid = "cr-7";
            final String adm = "<div>ad</div>";
        };
        MesonBanner() { super(RuntimeEnvironment.getApplication()); }
    }

    @Before
    public void sdkStore() {
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void dropConfig() {
        AdapterManager.getDefaultInstance().adObjects.remove(AdSdk.MESON);
    }

    @Test
    public void creativeIdAndMarkupComeFromTheConfigKeys() throws Exception {
        JSONObject banner = new JSONObject()
                .put("cid", new JSONObject().put("key", "crid").put("md", 1))
                .put("raw", new JSONObject().put("key", "adm").put("md", 1));
        AdapterManager.getDefaultInstance().adObjects.put(AdSdk.MESON, new HashMap<>(Collections.singletonMap(AdFormat.BANNER,
                new MesonBannerAdapter2(new JSONObject().put("banner", banner)))));
        MesonBanner ad = new MesonBanner();
        // The mediator is AdSdk.MAX, yet the adapter is expected to report AdSdk.MESON, so the
        // network reported comes from the adapter and not from MediatorExtraData.
        AdNetworkParams params = new AdNetworkParams(null, new MediatorExtraData(AdSdk.MAX, ad, AdFormat.BANNER, "unit"),
                ad, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null);
        AdAdapter2 adData = ((MesonBannerAdapter) new AdapterSession(new MesonBannerAdapter(params)).getCallback()).adData;
        assertEquals(AdSdk.MESON, adData.getAdSdk());
        assertEquals("cr-7", adData.getAdId(null));
        assertEquals("<div>ad</div>", adData.getAdMarkup());
    }
}
