/*
 * A single test walks three links after a full StartedSdk.start on a Robolectric activity. It
 * waits until the adapter registry holds at least three entries, reloads the default
 * AdapterManager, and checks that each network in MibeFenRoutes.NETWORKS reports COMPLETE and
 * supports interstitials. It then hands in an AdMob rewarded interstitial and a MAX interstitial
 * through the public MibeFen calls and fires onAdLoaded on the wrapping callbacks. It checks the
 * app's callbacks and, for MAX, the stored handler's adapter and extractor. Both ads share one
 * heard list, so the MAX part checks with contains, not equality.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import co.galvodex.PradoHost;
import localserver.MibeFenRoutes;

/**
 * The joins between the start, the network tables and the handlers: every served network reads as supported right
 * after the start; an AdMob rewarded interstitial that no network session takes still reaches the app's onAdLoaded;
 * a MAX interstitial that InMobi fills with a bid hands the bid's ad to the InMobi adapter's extractor.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJoinsTest {

    @Test
    public void servedNetworksAreSupportedAtOnceUnroutedRewardedInterstitialLoadsAndInMobiBidReachesItsAdapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartedSdk.start(activity);
        // The reload and the per-network checks below run only once the registry holds at least
        // three adapters.
        PradoHost.await(() -> AdapterRegistry.INSTANCE.getAdapterList().size() >= 3);
        // The tables applied again, as a start with the config cached does; each network is read at once after it.
        AdapterManager.getDefaultInstance().reload(null);
        for (String[] network : MibeFenRoutes.NETWORKS) {
            // The first element of each entry is the network name, which valueFrom maps to an
            // AdSdk.
            AdSdk sdk = AdSdk.valueFrom(network[0]);
            boolean supported = AdapterManager.getDefaultInstance().isFormatSupported(sdk, AdFormat.INTERSTITIAL);
            // The version goes into the failure message, so a wrong status also shows which
            // adapter version was registered.
            assertEquals(sdk + " " + AdapterRegistry.INSTANCE.getVersion(sdk), AdapterStatus.COMPLETE, AdapterRegistry.INSTANCE.getAdapterStatus(sdk));
            assertTrue(sdk.toString(), supported);
        }

        List<String> heard = new ArrayList<>();
        AHAdmobRewardedInterstitialAd ad = new AHAdmobRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback wrapping = MibeFen.addRewardedInterstitialAd(AdSdk.ADMOB, ad, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd loaded) {
                heard.add("onAdLoaded " + loaded.getAdUnitId());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                heard.add("onAdFailedToLoad");
            }
        }, null);
        // The ResponseInfo is empty, so it names no network. The wrapping callback is still
        // expected to pass the ad through to the app with its unit id.
        wrapping.onAdLoaded(new RewardedInterstitialAd("ri-unit", new ResponseInfo("", new ArrayList<>())));
        PradoHost.await(() -> !heard.isEmpty());
        assertEquals(List.of("onAdLoaded ri-unit"), heard);

        MaxInterstitialAd interstitial = new MaxInterstitialAd("im-unit", AppLovinSdk.getInstance(activity), activity);
        MaxAdListener wrapping2 = MibeFen.addInterstitial(AdSdk.MAX, interstitial, new MaxAdListener() {
            public void onAdLoaded(MaxAd loaded) { heard.add("MAX onAdLoaded"); }
            public void onAdLoadFailed(String id, MaxError error) { }
            public void onAdDisplayed(MaxAd loaded) { }
            public void onAdClicked(MaxAd loaded) { }
            public void onAdHidden(MaxAd loaded) { }
            public void onAdDisplayFailed(MaxAd loaded, MaxError error) { }
        }, null);
        MaxAd filled = InterstitialFamilyTest.filled("im-unit", "InMobi", "InMobi");
        // The bid nests the ad at adSets[0].ads[0]. The extractor name is expected to equal its
        // creativeId im-cr-1; impressionId and pubContent are not asserted.
        filled.setNetworkAd(new MaxAdapterResponseParameters() {
            public Bundle getServerParameters() { return new Bundle(); }
            public String getBidResponse() {
                return "{\"adSets\":[{\"ads\":[{\"creativeId\":\"im-cr-1\",\"impressionId\":\"im-imp-1\",\"pubContent\":\"<a href='https://x.example/'>go</a>\"}]}]}";
            }
        });
        wrapping2.onAdLoaded(filled);
        // The handler is fetched right after onAdLoaded, but the assertions on it run only after
        // the app's MAX callback has been heard.
        AdWrapperBase<?> handler = (AdWrapperBase<?>) MibeFenInternal.INSTANCE.getAdStore().getAd(AdFormat.INTERSTITIAL, interstitial);
        PradoHost.await(() -> heard.contains("MAX onAdLoaded"));
        // Active params show that the filled ad took the bidding path, which is what puts the
        // bid's ad into the InMobi extractor.
        assertTrue(handler.loader.getParams().isActive());
        assertEquals("im-cr-1", ((InMobiInterstitialHandler) ((BaseAdAdapter2) handler.adapter).adData.getExtractor()).getExtractorName());
    }
}
