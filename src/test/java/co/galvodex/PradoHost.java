/*
 * Shared Robolectric helpers for the Prado SDK tests. activity() builds the host activity and
 * points the SDK's API and waterfall URLs at the local server, and init() starts the SDK and waits
 * for its first listener event. page() and lastScript() find an ad's WebView by a URL fragment,
 * either to drive its JavaScript bridge or to read the last script run in it. Tasks posted to the
 * main looper run only when idle() runs them, directly or through await(), so SDK callbacks posted
 * there reach a test only during these calls. Events records each callback as a string, and tests
 * compare the whole ordered list.
 */
package co.galvodex;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.galvodex.ads.banners.PradoBannerAdCallback;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAd;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAdCallback;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAd;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAdCallback;
import co.galvodex.rtb.PradoBid;
import co.galvodex.rtb.PradoBidCallback;
import co.galvodex.sdk.Prado;
import co.galvodex.sdk.PradoError;
import co.galvodex.sdk.PradoInitializationListener;

import com.cymevia.general.utils.ConstantDef;
import com.cymevia.sdk.SDKContext;
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;
import com.cymevia.sdk.utils.TestUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's and the pages' part for the Prado tests: settings, init, callbacks and the JS bridge. */
public final class PradoHost {
    /**
     * Only static helpers, so no instances are made.
     */
    private PradoHost() {
    }

    /** An activity on a device without Play services, with the SDK's URLs set to the local server. */
    public static Activity activity() {
        // setup() takes the activity through create, start, resume and visible, so its window and
        // decor view exist for find() to walk.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Marking the advertising-id service action unbindable makes any bind to it fail, so the
        // SDK gets no advertising id; the no-fill test relies on this when it expects sessionid as
        // ifa_type.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Every SDK request in these tests goes to this server, because both URLs below are built
        // from its base.
        String base = LocalServer.start().baseUrl();
        ConstantDef.isMultiEnv = true;
        TestUtils.INSTANCE.setEnvApiUrl(activity, base);
        // The waterfall path set here is the one the no-fill test expects on the last recorded
        // request.
        TestUtils.INSTANCE.setOverrideWaterfallUrl(activity, base + "/api/waterfall");
        return activity;
    }

    /**
     * Initializes with the given id and token, then waits up to five seconds for the first init
     * callback; the returned Events holds what arrived, which is an empty list if nothing came in
     * time.
     */
    public static Events init(Activity activity, String publisherId, String token) {
        Events events = new Events();
        Prado.initialize(activity, publisherId, token, events);
        await(() -> !events.list.isEmpty());
        return events;
    }

    /** Puts the SDK back to not initialized, as in a new process (tests share one). */
    public static void uninitialize() throws Exception {
        // sdkContext is a static field, so it is read with get(null); its state goes back to
        // notInitialized so that the next initialize runs its full path instead of seeing the
        // earlier success.
        Field context = Prado.class.getDeclaredField("sdkContext");
        context.setAccessible(true);
        Field state = SDKContext.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(context.get(null), SDKContext.SDKState.notInitialized);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks condition every 10 ms for up to 5000 ms and idles the main looper before each check
     * so posted tasks run; it returns true as soon as the condition holds, and false on timeout.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false instead of being rethrown.
                return false;
            }
        }
        return false;
    }

    /** The bridge of the last page whose URL holds urlPart, once the SDK has loaded it. */
    public static HtmlViewWrapper.JsBridge page(Activity activity, String urlPart) {
        // The one-element array lets the lambda keep the WebView it found, since a lambda cannot
        // assign a local variable.
        WebView[] found = new WebView[1];
        // Each poll searches the decor view again, so a page added or loaded after the call is
        // still found within the five seconds.
        await(() -> (found[0] = find(activity.getWindow().getDecorView(), urlPart)) != null);
        // Null when no matching page appeared; otherwise the object registered on that WebView
        // under JS_INTERFACE_NAME, read through Robolectric's shadow.
        return found[0] == null ? null : (HtmlViewWrapper.JsBridge) shadowOf(found[0]).getJavascriptInterface(HtmlViewWrapper.JS_INTERFACE_NAME);
    }

    /**
     * Unlike page() this does not wait: it returns the last JavaScript evaluated in the matching
     * WebView, or null when none matches.
     */
    public static String lastScript(Activity activity, String urlPart) {
        WebView webView = find(activity.getWindow().getDecorView(), urlPart);
        return webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static WebView find(View view, String urlPart) {
        // A wrapper is a leaf: its WebView matches only if its last loaded URL contains urlPart,
        // so a wrapper with no loaded page yet gives null and the search moves on.
        if (view instanceof HtmlViewWrapper) {
            WebView webView = ((HtmlViewWrapper) view).getWebView();
            String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
            return url != null && url.contains(urlPart) ? webView : null;
        }
        if (view instanceof ViewGroup) {
            // Children are walked from last to first, so the most recently added match wins; this
            // is why page() returns the last page.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = find(((ViewGroup) view).getChildAt(i), urlPart);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Records every callback of the SDK as "name" or "name code". */
    public static final class Events implements PradoInitializationListener, PradoBannerAdCallback, PradoInterstitialAdCallback,
            PradoRewardedAdCallback, PradoBidCallback {
        /**
         * Callbacks in arrival order, as the event name alone or followed by a space and the
         * PradoError code, e.g. "failedToLoad 10404".
         */
        public final List<String> list = new ArrayList<>();
        /**
         * Set by the interstitial and rewarded onAdLoaded overloads so a test can wait for it and
         * then show the ad.
         */
        public Object ad;
        public PradoBid bid;

        private void add(String event) { list.add(event); }
        private void add(String event, PradoError error) { list.add(event + " " + error.getCode()); }

        /**
         * Gives null on an empty list instead of throwing.
         */
        public String last() { return list.isEmpty() ? null : list.get(list.size() - 1); }
        public boolean has(String event) { return list.contains(event); }

        @Override public void onInitSuccess() { add("initSuccess"); }
        @Override public void onInitError(PradoError error) { add("initError", error); }
        /**
         * The banner callbacks take no ad argument but record the same names as the full-screen
         * overloads, so lists read alike across formats.
         */
        @Override public void onAdLoaded() { add("loaded"); }
        @Override public void onAdFailedToLoad(PradoError error) { add("failedToLoad", error); }
        @Override public void onAdShown() { add("shown"); }
        @Override public void onAdFailedToShow(PradoError error) { add("failedToShow", error); }
        @Override public void onAdImpression() { add("impression"); }
        @Override public void onAdClosed() { add("closed"); }
        @Override public void onAdLoaded(PradoInterstitialAd ad) { this.ad = ad; add("loaded"); }
        @Override public void onAdShown(PradoInterstitialAd ad) { add("shown"); }
        @Override public void onAdFailedToShow(PradoInterstitialAd ad, PradoError error) { add("failedToShow", error); }
        @Override public void onAdImpression(PradoInterstitialAd ad) { add("impression"); }
        @Override public void onAdClosed(PradoInterstitialAd ad) { add("closed"); }
        @Override public void onAdLoaded(PradoRewardedAd ad) { this.ad = ad; add("loaded"); }
        @Override public void onAdShown(PradoRewardedAd ad) { add("shown"); }
        @Override public void onAdFailedToShow(PradoRewardedAd ad, PradoError error) { add("failedToShow", error); }
        @Override public void onAdImpression(PradoRewardedAd ad) { add("impression"); }
        @Override public void onAdClosed(PradoRewardedAd ad) { add("closed"); }
        @Override public void onRewardReceived(PradoRewardedAd ad) { add("reward"); }
        /**
         * The bid is stored before the event is added, so a test waiting for bid != null finds it
         * set.
         */
        @Override public void onBidResponse(PradoBid bid) { this.bid = bid; add("bid"); }
        /**
         * Bid failures are named bidError to keep them apart from load failures in the same list.
         */
        @Override public void onError(PradoError error) { add("bidError", error); }
    }
}
