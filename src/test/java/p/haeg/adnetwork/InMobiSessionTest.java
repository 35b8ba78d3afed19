/*
 * Drives InMobiInterstitialAdapter with a bidding JSON ad and checks what its wrapper reports. The
 * test stores a minimal SDK config that lists an interstitial section under inmobi, then clears
 * AdapterManager.instance so the adapter tables are rebuilt from that config. The @After step
 * restores an empty config and clears the instance again, so neither carries over into other
 * tests.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The InMobi interstitial session's chain (session -> AdNetworkFactoryImpl -> DefaultAdAdapter ->
 * InMobiAdWrapper): a bidding ad is read from its bid's ad JSON, its creative id taken from the OM
 * SDK macro over the raw one.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiSessionTest {

    @After
    public void noConfig() {
        AHConfig.INSTANCE.getSdkConfig().storeDecodedData("{}");
        AdapterManager.instance = null;
    }

    @Test
    public void biddingInterstitialIsReadFromItsBidJson() throws Exception {
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        AHConfig.INSTANCE.getSdkConfig().storeDecodedData("{\"adSdks\":{\"inmobi\":{\"interstitial\":{}}}}");
        AdapterManager.instance = null;

        Object ad = new Object();
        MediatorExtraData data = new MediatorExtraData(AdSdk.NONE, ad, AdFormat.INTERSTITIAL, "unit-1", null, null);
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
        params.setActive(true);
        params.setAdObject(new JSONObject("{\"creativeId\":\"raw-7\",\"impressionId\":\"imp-1\",\"pubContent\":\"<div>ad</div>\","
                + "\"metaInfo\":{\"omsdkInfo\":{\"macros\":{\"$CREATIVE_ID\":\"cr-42\"}}}}"));

        // The assertions pin down a mapping: getAdId returns the OM SDK macro value cr-42 instead
        // of the raw creativeId raw-7, and getCreativeId returns the impressionId imp-1, not any
        // creative field.
        AdEventListener2 callback = new InMobiInterstitialAdapter(params).getCallback();
        assertTrue(callback instanceof DefaultAdAdapter);
        AdAdapter2 wrapper = ((DefaultAdAdapter) callback).adData;
        assertEquals("cr-42", wrapper.getAdId(null));
        assertEquals("imp-1", wrapper.getCreativeId());
        assertEquals("<div>ad</div>", wrapper.getAdMarkup());
    }
}
