package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import localserver.MibeFenRoutes;

/**
 * The joins between the start, the network tables and the handlers: every served network reads as supported right
 * after the start; an AdMob rewarded interstitial that no network session takes still reaches the app's onAdLoaded.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJoinsTest {

    @Test
    public void servedNetworksAreSupportedAtOnceAndAnUnroutedRewardedInterstitialStillLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartedSdk.start(activity);
        for (int i = 0; i < 250 && AdapterRegistry.INSTANCE.getAdapterList().size() < 3; i++) Thread.sleep(20);
        // The tables applied again, as a start with the config cached does; each network is read at once after it.
        AdapterManager.getDefaultInstance().reload(null);
        for (String[] network : MibeFenRoutes.NETWORKS) {
            AdSdk sdk = AdSdk.valueFrom(network[0]);
            boolean supported = AdapterManager.getDefaultInstance().isFormatSupported(sdk, AdFormat.INTERSTITIAL);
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
        wrapping.onAdLoaded(new RewardedInterstitialAd("ri-unit", new ResponseInfo("", new ArrayList<>())));
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(List.of("onAdLoaded ri-unit"), heard);
    }
}
