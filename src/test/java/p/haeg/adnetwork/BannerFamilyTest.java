package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An AdMob banner handed to the started SDK as an app does: its load runs through the banner handler, the router and
 * the AdMob banner factory to the mediated network's verdict on the banner's ad data, and the app still hears the load.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerFamilyTest {

    private final List<String> heard = new ArrayList<>();

    /**
     * Builds an AdMob banner whose ad data is adJson and hands it in with the app's own listener.
     * It then polls the result until the app has heard the load and a verdict exists, or 250
     * passes go by.
     */
    private AdResult load(Activity activity, String adJson) throws InterruptedException {
        AdView adView = new AdView(activity, "ca-app-pub-1/3", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()), adJson);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add(adJson);
            }
        });
        MibeFen.addBannerView(AdSdk.ADMOB, adView, adView.getAdListener(), null);
        // The SDK's listener now sits on the view, where the vendor SDK reports the load.
        adView.getAdListener().onAdLoaded();
        AdResult result = MibeFenInternal.INSTANCE.getAdResult(adView, AdFormat.BANNER);
        // Both conditions are needed because the verdict and the forwarded onAdLoaded can land in
        // either order. At 250 passes of 20 ms, the wait is bounded at about 5 s.
        for (int i = 0; i < 250 && (!heard.contains(adJson) || result.getAdStateResult() == AdStateResult.UNKNOWN); i++) {
            // Under Robolectric, work posted to the main looper only runs when it is idled.
            // Sleeping alone would never let it run.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            result = MibeFenInternal.INSTANCE.getAdResult(adView, AdFormat.BANNER);
        }
        return result;
    }

    @Test
    public void bannerNamedByTheBlockListIsBlockedAndACleanOneVerified() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdMob is the only network listed for detection, so the banner passed as AdSdk.ADMOB is
        // the one inspected.
        StartedSdk.start(activity, new AHSdkConfiguration.Builder().detectionConfigAdSdks(List.of(AdSdk.ADMOB)).build());

        String blockedAd = "{\"html\":\"<a href='https://x.blocked-ads.example/c'>go</a>\"}";
        AdResult blocked = load(activity, blockedAd);
        assertEquals(AdStateResult.BLOCKED, blocked.getAdStateResult());
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), blocked.blockReasons);

        String cleanAd = "{\"html\":\"<img src='https://clean.example/i.png'>\"}";
        assertEquals(AdStateResult.VERIFIED, load(activity, cleanAd).getAdStateResult());
        // Both loads reach the app's listener, in order, including the blocked one. Blocking an ad
        // does not swallow its load callback.
        assertEquals(List.of(blockedAd, cleanAd), heard);
    }
}
