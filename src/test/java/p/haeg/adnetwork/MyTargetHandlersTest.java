package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.mibefen.sdk.engine.AdSdk;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * MyTarget banner and interstitial handlers: each puts its own listener in place and forwards
 * events to the publisher's.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTargetHandlersTest {

    @Test
    public void bannerHandlerPutsItsListenerOnTheViewAndForwardsToThePublisher() {
        List<String> heard = new ArrayList<>();
        MyTargetView view = viewTellingThePublisher(heard);
        MyTargetBannerHandler handler = new MyTargetBannerHandler(new MediationParams(AdSdk.MYTARGET, view, null, null, null, null));
        // The handler's state replaces the publisher's listener on the view, and the publisher's
        // listener still hears every event.
        assertSame(handler.getState(), view.getListener());
        view.getListener().onNoAd(new IAdLoadingError() { }, view);
        view.getListener().onClick(view);
        // Both events reach the publisher, in the order they fired.
        assertEquals(List.of("noAd", "click"), heard);
    }

    @Test
    public void bannerHandlerWithoutScopeStillTellsThePublisherOfTheLoad() {
        List<String> heard = new ArrayList<>();
        MyTargetView view = viewTellingThePublisher(heard);
        MyTargetBannerHandler handler = new MyTargetBannerHandler(new MediationParams(AdSdk.MYTARGET, view, null, null, null, null));
        // With no scope, the load still reaches the publisher.
        handler.scope = null;
        view.getListener().onLoad(view);
        assertEquals(List.of("load"), heard);
    }

    /**
     * The publisher's listener records each event's name.
     */
    private static MyTargetView viewTellingThePublisher(List<String> heard) {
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
        // The publisher's listener comes from the params (fourth argument), not from the ad.
        MyTargetInterstitialHandler handler = new MyTargetInterstitialHandler(new MediationParams(AdSdk.MYTARGET, ad, null, publisher, null, null));
        handler.getState().onDismiss(ad);
        assertEquals(List.of("dismiss"), heard);
        // Both the placement id and the ad unit id are the ad's source, "source-1".
        assertEquals("source-1", handler.createAdInfo(ad, null, null).getPlacementId());
        assertEquals("source-1", handler.getAdUnitId());
    }
}
