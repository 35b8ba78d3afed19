package p.haeg.adnetwork;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unity ads that LevelPlay mediates without bidding: the Unity sessions read them with the Unity
 * extractors, which find no JSON or VAST markup, so the web view (MRAID) adapters watch them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySessionsTest {

    /**
     * One ad object for every params, so the session's ad view can be compared by identity.
     */
    private final Object ad = new Object();

    @Before
    public void sdkStore() {
        // ads are watched once the SDK has its store, as after init
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private AdNetworkParams params(AdFormat format) {
        MediatorExtraData data = new MediatorExtraData(AdSdk.LEVELPLAY, ad, format, "unit-1");
        // The two trailing arguments are left null.
        return new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
    }

    @Test
    public void adWithoutBidGoesToTheWebViewAdapter() {
        AdNetworkParams rewarded = params(AdFormat.REWARDED);
        IronSourceAdapter rewardedSession = new IronSourceAdapter(rewarded);
        assertTrue(rewardedSession.getCallback() instanceof MraidAdAdapter);
        // Building the session fills the params' ad view holder.
        assertTrue(rewarded.getAdViewHolder() instanceof UnityRewardedAdapter2);
        assertSame(ad, rewardedSession.getAdView());

        AdNetworkParams interstitial = params(AdFormat.INTERSTITIAL);
        // The interstitial session takes a different callback and holder than the rewarded one.
        assertTrue(new IronSourceAdapter2(interstitial).getCallback() instanceof MraidAdapter);
        assertTrue(interstitial.getAdViewHolder() instanceof VastAdLoader);
    }
}
