package p.haeg.adnetwork;

import static org.junit.Assert.assertSame;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The IronSource interstitial session under a legacy ironSource ad: the network's ad is the one
 * the mediation's demand-source map holds under the winning instance's bid id.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayInterstitialTest {

    /** The mediation object inside the publisher's ad, as the ironSource SDK keeps it. */
    static class IronSourceMediation {
        /**
         * Keys are "IronSource_" followed by a bid id.
         */
        final Map<String, Object> mDemandSourceToISAd = new HashMap<>();
    }

    static class PublisherAd {
        final IronSourceMediation mediation = new IronSourceMediation();
    }

    @Test
    public void networkAdIsTheDemandSourceOfTheBid() {
        PublisherAd ad = new PublisherAd();
        Object other = new Object();
        Object winner = new Object();
        ad.mediation.mDemandSourceToISAd.put("IronSource_5", other);
        ad.mediation.mDemandSourceToISAd.put("IronSource_7", winner);
        MediatorExtraData data = new MediatorExtraData(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, "unit-1");
        // Bid id "7" selects the "IronSource_7" entry, not "IronSource_5".
        data.setBidId("7");
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
        // Clears session extras that another test may have set, so they cannot affect the lookup.
        AdSessionBase.Companion.setExtras(null);

        assertSame(winner, new IronSourceInterstitialAdapter(params).getAdView());
    }
}
