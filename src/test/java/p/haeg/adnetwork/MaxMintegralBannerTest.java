package p.haeg.adnetwork;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Mintegral banner that MAX mediates: the session flags a MAX native ad (its server parameters
 * say is_native) for the factory, which gives it the JSON banner adapter; a plain banner gets the
 * web view adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxMintegralBannerTest {

    /** A MAX ad holding the network's response parameters, as the MAX SDK's ad does. */
    static class MaxBanner {
        /**
         * The lambda returns the server bundle, which holds is_native.
         */
        final MaxAdapterResponseParameters responseParameters;

        MaxBanner(boolean isNative) {
            Bundle server = new Bundle();
            // true marks the ad as a MAX native ad; false marks it as a plain banner.
            server.putBoolean("is_native", isNative);
            responseParameters = () -> server;
        }
    }

    @Before
    public void sdkStore() {
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private AdEventListener2 adapterFor(Object ad) {
        MediatorExtraData data = new MediatorExtraData(AdSdk.MAX, ad, AdFormat.BANNER, "unit-1");
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
        // The session's callback is the adapter the factory chose for this ad.
        return new MaxInterstitialAdapter(params).getCallback();
    }

    @Test
    public void maxNativeAdGetsTheJsonAdapter() {
        assertTrue(adapterFor(new MaxBanner(true)) instanceof MintegralBannerAdapter);
        // A plain banner gets the web view adapter, which works without bidding.
        assertTrue(adapterFor(new MaxBanner(false)) instanceof AdapterWithoutBidding);
    }
}
