/*
 * Checks the myTarget handlers that sit between a myTarget ad and the publisher's listener. Each
 * test builds the ad with a recording publisher listener, wraps it through MediationParams and
 * drives the handler's getState listener as myTarget would, then reads what the publisher heard.
 * The banner handler takes the publisher's listener from the view and puts its own there, while
 * the interstitial and rewarded handlers take it from the params; the rewarded one passes the load
 * on only after work that goes through the main looper.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mibefen.sdk.engine.AdSdk;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTargetHandlersTest {

    @Test
    public void bannerHandlerPutsItsListenerOnTheViewAndForwardsToThePublisher() {
        List<String> heard = new ArrayList<>();
        MyTargetView view = viewTellingThePublisher(heard);
        // The publisher listener is not passed in the params: it was set on the view before the
        // handler was built, and the handler replaces it with its own.
        MyTargetBannerHandler handler = new MyTargetBannerHandler(new MediationParams(AdSdk.MYTARGET, view, null, null, null, null));
        // The handler's state is now the view's listener, so anything myTarget calls on the view
        // goes through the handler first.
        assertSame(handler.getState(), view.getListener());
        // Both calls are forwarded at once, with no looper idling, and arrive in the order they
        // were made.
        view.getListener().onNoAd(new IAdLoadingError() { }, view);
        view.getListener().onClick(view);
        assertEquals(List.of("noAd", "click"), heard);
    }

    @Test
    public void bannerHandlerWithoutScopeStillTellsThePublisherOfTheLoad() {
        List<String> heard = new ArrayList<>();
        MyTargetView view = viewTellingThePublisher(heard);
        MyTargetBannerHandler handler = new MyTargetBannerHandler(new MediationParams(AdSdk.MYTARGET, view, null, null, null, null));
        // scope is a field the test sets to null; the load must still reach the publisher
        // synchronously, as the assertion follows with no wait.
        handler.scope = null;
        view.getListener().onLoad(view);
        assertEquals(List.of("load"), heard);
    }

    private static MyTargetView viewTellingThePublisher(List<String> heard) {
        // The listener goes on the view before any handler exists, since the banner handler reads
        // it from the view.
        MyTargetView view = new MyTargetView(RuntimeEnvironment.getApplication());
        view.setListener(new MyTargetView.MyTargetViewListener() {
            public void onLoad(MyTargetView v) { heard.add("load"); }
            public void onNoAd(IAdLoadingError e, MyTargetView v) { heard.add("noAd"); }
            public void onShow(MyTargetView v) { heard.add("show"); }
            public void onClick(MyTargetView v) { heard.add("click"); }
        });
        return view;
    }

    @Test
    public void interstitialHandlerTakesTheParamsListenerAndTheAdSourceAsUnitId() {
        InterstitialAd ad = new InterstitialAd("source-1");
        List<String> heard = new ArrayList<>();
        InterstitialAd.InterstitialAdListener publisher = new InterstitialAd.InterstitialAdListener() {
            public void onLoad(InterstitialAd a) { heard.add("load"); }
            public void onNoAd(IAdLoadingError e, InterstitialAd a) { heard.add("noAd"); }
            public void onClick(InterstitialAd a) { heard.add("click"); }
            public void onDisplay(InterstitialAd a) { heard.add("display"); }
            public void onDismiss(InterstitialAd a) { heard.add("dismiss"); }
            public void onVideoCompleted(InterstitialAd a) { heard.add("video"); }
        };
        // Here the publisher's listener is the params' fourth argument, not read from the ad.
        MyTargetInterstitialHandler handler = new MyTargetInterstitialHandler(new MediationParams(AdSdk.MYTARGET, ad, null, publisher, null, null));
        // The dismiss reaches the publisher at once, without a looper idle.
        handler.getState().onDismiss(ad);
        assertEquals(List.of("dismiss"), heard);
        // The placement id and unit id are both the source string given to the ad, "source-1",
        // with no unit id passed in the params.
        assertEquals("source-1", handler.createAdInfo(ad, null, null).getPlacementId());
        assertEquals("source-1", handler.getAdUnitId());
    }

    @Test
    public void rewardedHandlerTellsThePublisherOfTheDisplayOfALoadedAd() throws InterruptedException {
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        // The rewarded handler's load path needs storage and the ad database set before it runs.
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        RewardedAd ad = new RewardedAd("source-2");
        List<String> heard = new ArrayList<>();
        RewardedAd.RewardedAdListener publisher = new RewardedAd.RewardedAdListener() {
            public void onLoad(RewardedAd a) { heard.add("load"); }
            public void onNoAd(IAdLoadingError e, RewardedAd a) { heard.add("noAd"); }
            public void onClick(RewardedAd a) { heard.add("click"); }
            public void onDisplay(RewardedAd a) { heard.add("display"); }
            public void onDismiss(RewardedAd a) { heard.add("dismiss"); }
            public void onReward(Reward r, RewardedAd a) { heard.add("reward"); }
        };
        MyTargetRewardedMediatorHandler handler = new MyTargetRewardedMediatorHandler(new MediationParams(AdSdk.MYTARGET, ad, null, publisher, null, null));
        RewardedAd.RewardedAdListener state = (RewardedAd.RewardedAdListener) handler.getState();
        // Calling onLoad on the handler's listener starts the load work; the publisher hears it
        // only after that work runs.
        state.onLoad(ad);
        // Up to 100 rounds of 20 ms, idling the main looper each time, until the publisher hears
        // anything.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The load must also have given the handler an adapter before the display is passed on.
        assertNotNull(handler.adapter);
        // The display is forwarded synchronously, so heard holds load then display with no second
        // wait.
        state.onDisplay(ad);
        assertEquals(List.of("load", "display"), heard);
    }
}
