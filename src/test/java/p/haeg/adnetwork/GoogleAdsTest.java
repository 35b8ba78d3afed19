/*
 * Checks which adapter and extractor BiddingAdapterFactory and MediatorFactory build for AdMob
 * ads. Each test wraps a bare ad in AdNetworkParams, may mark the params active and set a bidding
 * payload, and then calls createAdapter. It reads the extractor back through getAdViewHolder and
 * asserts its creative id and markup. The @Before step installs the SharedPrefs stores that the
 * factories are expected to find.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AdMob and GAM: the interstitial factory reads a bidding ad's payload (Base64 JSON) into the
 * params' extractor, which the adapter it builds reports the creative from.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest {

    @Before
    public void setUp() {
        // Both static stores are replaced before every test, so each test starts from a fresh
        // SharedPrefs tied to the Robolectric application.
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static AdNetworkParams params(Object ad) {
        // Shared builder for interstitial params: the same object is both the mediator's ad and
        // the ad view, and the last two arguments are null.
        return new AdNetworkParams(new AdAnalysisHandler(),
                new MediatorExtraData(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, "unit-1"),
                ad, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null);
    }

    @Test
    public void biddingInterstitialPayloadGivesCreativeIdAndMarkup() {
        Object ad = new Object();
        AdNetworkParams params = params(ad);
        // Active plus an ad object is the bidding setup; the plain case in the next test sets
        // neither.
        params.setActive(true);
        // The JSON's media.content is itself a JSON string, so the expected markup <p>ad</p> comes
        // from the inner ad_html and needs two rounds of parsing.
        params.setAdObject(Base64.encodeToString(
                "{\"media\":{\"creativeId\":\"cr-1\",\"content\":\"{\\\"ad_html\\\":\\\"<p>ad</p>\\\"}\"}}".getBytes(),
                Base64.DEFAULT));

        AdEventListener2 adapter = new BiddingAdapterFactory().createAdapter(params);

        assertTrue(adapter instanceof AdMobInterstitialExoAd);
        AdMobInterstitialAd extractor = (AdMobInterstitialAd) params.getAdViewHolder();
        assertEquals("cr-1", extractor.getCreativeId());
        assertEquals("<p>ad</p>", extractor.getAdSlot());
        assertEquals(AdSdk.ADMOB, adapter.getAdSdk());
        // After release the extractor is expected to drop its markup, so getAdSlot returns null
        // rather than the earlier value.
        extractor.release();
        assertEquals(null, extractor.getAdSlot());
    }

    @Test
    public void unreadableOrPlainAdObjectGivesNoCreative() {
        AdNetworkParams params = params(new Object());
        params.setActive(true);
        // A payload that is not Base64 JSON must not throw; the extractor is still built and
        // reports an empty creative id.
        params.setAdObject("not base64 json");
        new BiddingAdapterFactory().createAdapter(params);
        assertEquals("", ((AdMobInterstitialAd) params.getAdViewHolder()).getCreativeId());

        // Without bidding data the ad object is searched for its response JSON; none is there.
        AdNetworkParams plain = params(new Object());
        new BiddingAdapterFactory().createAdapter(plain);
        ScarAdObjectProvider provider = (ScarAdObjectProvider) plain.getAdViewHolder();
        assertEquals(AdDataType.UNKNOWN, provider.getRefType());
        // The expected metadata is an empty string, not null, when no response JSON is found.
        assertEquals("", provider.getBannerMetaData(null));
    }

    @Test
    public void adMobBannerWithoutJsonGoesToTheWebBannerAdapter() {
        // A bare FrameLayout carries no JSON, so MediatorFactory is expected to pick
        // DefaultAdapter with an AdMobBannerAdapter as the holder.
        android.widget.FrameLayout banner = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(),
                new MediatorExtraData(AdSdk.ADMOB, banner, AdFormat.BANNER, "unit-2"),
                banner, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null);

        AdEventListener2 adapter = new MediatorFactory().createAdapter(params);

        assertTrue(adapter instanceof DefaultAdapter);
        assertTrue(params.getAdViewHolder() instanceof AdMobBannerAdapter);
        assertEquals(AdSdk.ADMOB, adapter.getAdSdk());
    }
}
