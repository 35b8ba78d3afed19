/*
 * Robolectric tests drive PradoMediationAdapter through interstitial, rewarded and banner loads
 * and shows. PradoHost supplies the activity and each ad page's JsBridge, and PradoRoutes.fill
 * decides whether a load gets an ad. Each test fires the bridge callbacks in the order a page
 * would, then checks the exact order of events that one shared Listener recorded, since that
 * Listener implements all three MAX listener interfaces.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import co.galvodex.PradoHost;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.PradoRoutes;

import static co.galvodex.PradoHost.await;
import static co.galvodex.PradoHost.idle;
import static co.galvodex.PradoHost.page;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PradoMediationAdapterTest {
    private Activity activity;
    private PradoMediationAdapter adapter;
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        activity = PradoHost.activity();
        // Loads are filled by default; the banner test sets this to false partway through to get a
        // load error.
        PradoRoutes.fill = true;
        // Every test starts with Prado uninitialized, so init happens lazily on the first load,
        // and a show before any load sees NOT_INITIALIZED.
        PradoHost.uninitialize();
        adapter = new PradoMediationAdapter(new AppLovinSdk());
    }

    /**
     * The lambda stands in for MaxAdapterResponseParameters and returns the same server bundle on
     * every call, with the credentials nested under "custom_parameters".
     */
    private static MaxAdapterResponseParameters parameters(String publisherId, String token) {
        Bundle custom = new Bundle();
        custom.putString("publisher_id", publisherId);
        custom.putString("token", token);
        Bundle server = new Bundle();
        server.putBundle("custom_parameters", custom);
        return () -> server;
    }

    private final MaxAdapterResponseParameters good = parameters("12345", "c2VjcmV0");

    @Test
    public void missingCredentialsFailTheLoadAndNothingShowsBeforeInit() {
        // A null token fails the load with code -5204, the first expected event.
        adapter.loadInterstitialAd(parameters("12345", null), activity, listener);
        // A show before init is reported through the load-failed callback, not the display-failed
        // one, as the expected list shows.
        adapter.showRewardedAd(good, activity, listener);
        assertEquals(Arrays.asList("interstitialLoadFailed -5204", "rewardedLoadFailed " + MaxAdapterError.NOT_INITIALIZED.getCode()), listener.events);
    }

    @Test
    public void interstitialInitsPradoLazilyAndMapsItsCallbacks() {
        adapter.loadInterstitialAd(good, activity, listener);
        // The returned bridge is driven by hand. onViewReady is what lets the load report success.
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=interstitial");
        page.onViewReady();
        // Showing before the loaded callback arrives would race the load, so the test waits for it
        // first.
        await(() -> !listener.events.isEmpty());
        adapter.showInterstitialAd(good, activity, listener);
        page.onImpression();
        page.onClose();
        // Runs the main looper so the callbacks posted by impression and close are recorded before
        // the next show.
        idle();
        // A closed ad is used up, so a second show fails with AD_NOT_READY instead of showing
        // again.
        adapter.showInterstitialAd(good, activity, listener);
        assertEquals(Arrays.asList("interstitialLoaded", "interstitialDisplayed", "interstitialHidden",
                "interstitialDisplayFailed " + MaxAdapterError.AD_NOT_READY.getCode()), listener.events);
    }

    @Test
    public void rewardedHandsAnEmptyRewardBeforeHiding() {
        adapter.loadRewardedAd(good, activity, listener);
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=rewarded");
        page.onViewReady();
        await(() -> !listener.events.isEmpty());
        adapter.showRewardedAd(good, activity, listener);
        page.onImpression();
        // onRewarded comes before onClose, so the reward event is recorded before hidden. Its
        // label is empty and its amount is 0.
        page.onRewarded();
        page.onClose();
        idle();
        assertEquals(Arrays.asList("rewardedLoaded", "rewardedDisplayed", "rewarded '' 0", "rewardedHidden"), listener.events);
    }

    @Test
    public void bannerIsDisplayedOnceTheHostAttachesItAndPassesPradoErrorsOn() {
        adapter.loadAdViewAd(good, MaxAdFormat.BANNER, activity, listener);
        page(activity, "widget_type=banner").onViewReady();
        await(() -> listener.view != null);
        // The banner only counts as displayed once it is attached to the activity at 320x50 and
        // the looper has run.
        activity.addContentView(listener.view, new ViewGroup.LayoutParams(320, 50));
        idle();
        adapter.onDestroy();
        // With fill off, the second load fails, and the Prado error code 10404 reaches the
        // listener unchanged.
        PradoRoutes.fill = false;
        adapter.loadAdViewAd(good, MaxAdFormat.BANNER, activity, listener);
        // Four events are expected: loaded, displayed, hidden, then the failed reload.
        await(() -> listener.events.size() == 4);
        assertEquals(Arrays.asList("adViewLoaded", "adViewDisplayed", "adViewHidden", "adViewLoadFailed 10404"), listener.events);
    }

    /**
     * Each callback is stored as a string with its error code, if any. view keeps the latest
     * banner view so the test can attach it.
     */
    static final class Listener implements MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        final List<String> events = new ArrayList<>();
        View view;

        @Override public void onAdViewAdLoaded(View adView) { view = adView; events.add("adViewLoaded"); }
        @Override public void onAdViewAdLoadFailed(MaxAdapterError error) { events.add("adViewLoadFailed " + error.getCode()); }
        @Override public void onAdViewAdDisplayed() { events.add("adViewDisplayed"); }
        @Override public void onAdViewAdDisplayFailed(MaxAdapterError error) { events.add("adViewDisplayFailed " + error.getCode()); }
        @Override public void onAdViewAdHidden() { events.add("adViewHidden"); }
        @Override public void onInterstitialAdLoaded() { events.add("interstitialLoaded"); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { events.add("interstitialLoadFailed " + error.getCode()); }
        @Override public void onInterstitialAdDisplayed() { events.add("interstitialDisplayed"); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { events.add("interstitialDisplayFailed " + error.getCode()); }
        @Override public void onInterstitialAdHidden() { events.add("interstitialHidden"); }
        @Override public void onRewardedAdLoaded() { events.add("rewardedLoaded"); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { events.add("rewardedLoadFailed " + error.getCode()); }
        @Override public void onRewardedAdDisplayed() { events.add("rewardedDisplayed"); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { events.add("rewardedDisplayFailed " + error.getCode()); }
        @Override public void onRewardedAdHidden() { events.add("rewardedHidden"); }
        @Override public void onUserRewarded(MaxReward reward) { events.add("rewarded '" + reward.getLabel() + "' " + reward.getAmount()); }
    }
}
