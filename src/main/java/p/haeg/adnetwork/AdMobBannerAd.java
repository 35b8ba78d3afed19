/*
 * Wraps an ads SDK AdView so that the wrapper sees each ad event before the app's own listener
 * does. setupListeners keeps the listener the app had set, attachCallbacks puts internalListener
 * in its place, and release puts the app's listener back. internalListener forwards every callback
 * except onAdLoaded at once. A load instead goes through onDisplay, which builds the ad info and
 * runs trackAdImpression on TaskExecutor. Only after that task completes does onResponseReady pass
 * onAdLoaded to the app on the main thread.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import kotlin.Unit;

public class AdMobBannerAd extends AdWrapperBase<AdView> {


    /**
     * The listener the app had set on the AdView, or null if none was captured; each forward below
     * is skipped while it is null.
     */
    public AdListener storedAdListener = null;
    public RevenueEventListener paidEventHelper = null;
    public AdMobBannerAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initialize();
    }

    /**
     * The onLoaded hook runs only when there is an app listener to forward to.
     */
    private void notifyLoaded() {
        if (storedAdListener != null) {
            storedAdListener.onAdLoaded();
            onLoaded();
        }
    }

    /**
     * Passed to RevenueEventListener as its getter, and paired with setPaidListener as its setter,
     * so the helper can read and replace the AdView's paid-event listener.
     */
    private OnPaidEventListener getPaidEventListener() {
        return adRef.get().getOnPaidEventListener();
    }

    @Nullable
    @Override
    public Object getState() {
        return null;
    }

    /**
     * Has to run before attachCallbacks; after the swap it would capture internalListener, which
     * would then forward every event to itself.
     */
    @Override
    public void setupListeners() {
        storedAdListener = adRef.get().getAdListener();
    }

    @Override
    public void attachCallbacks() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(internalListener);
        }
    }

    /**
     * The null guard means repeated loads reuse one helper until release clears it.
     */
    public final void initPaidEventHelper() {
        if (paidEventHelper != null) return;
        paidEventHelper = new RevenueEventListener(
                this::getPaidEventListener,
                this::setPaidListener,
                scope,
                dispatcher,
                new AdNetworkAndRevenueSyncer(scope, dispatcher));
    }

    public final AdListener internalListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (storedAdListener != null) {
                storedAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ClassAvailability.runOnMainThread(this::handleAdClosed);
        }

        // Stops the adapter and resets before telling the app, and onDismissed runs only if an app
        // listener exists.
        private void handleAdClosed() {
            if (adapter != null) {
                adapter.onStop();
            }
            reset();
            if (storedAdListener != null) {
                storedAdListener.onAdClosed();
                onDismissed();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (storedAdListener != null) {
                storedAdListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (storedAdListener != null) {
                storedAdListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // onAdLoaded is not forwarded here. It reaches the stored listener only after the task
            // started in onDisplay completes.
            reset();
            // onDisplay ignores its argument, so null is passed.
            AdMobBannerAd.this.onDisplay(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The adapter is told the ad was shown before the app gets onAdOpened.
            if (adapter != null) {
                adapter.onAdShown(null);
            }
            if (storedAdListener != null) {
                storedAdListener.onAdOpened();
                onShown();
            }
        }
    };

    /**
     * The task result is ignored; this only moves the deferred onAdLoaded onto the main thread.
     */
    private void onResponseReady(Object o) {
        ClassAvailability.runOnMainThread(this::notifyLoaded);
    }

    @Override
    public void release() {
        // The helper is released first, then the app's own listener is restored so it keeps
        // getting events after the wrapper is gone.
        if (paidEventHelper != null) {
            paidEventHelper.release();
            paidEventHelper = null;
        }
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(storedAdListener);
        }
        super.release();
    }

    @Override
    public void onDisplay(@Nullable Object adView) {
        if (manager != null) {
            manager.reset();
        }

        // If the AdView has been collected, the app still gets onAdLoaded at once and no tracking
        // runs.
        if (adRef.get() == null) {
            if (storedAdListener != null) {
                storedAdListener.onAdLoaded();
            }
            return;
        }
        initPaidEventHelper();
        // Uses the mediation adapter class name from the response, or the ADMOB name when there is
        // no response info.
        String mediator = adRef.get().getResponseInfo() != null
                ? adRef.get().getResponseInfo().getMediationAdapterClassName()
                : AdSdk.ADMOB.getName();

        MediatorExtraData adInfo = createAdInfo(adRef.get(), null, null);
        if (adRef.get().getAdSize() != null) {
            adInfo.setAdSize(new AdFormatInfo(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }
        String finalMediator = mediator;
        TaskExecutor.getInstance().execute(new SafeTask(() -> trackAdImpression(adInfo, finalMediator)), this::onResponseReady);
    }

    @NonNull
    public MediatorExtraData createAdInfo(AdView ad, String tag, Object data) {
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.ADMOB,
                ad,
                AdFormat.BANNER,
                adUnitId);
    }

    private void trackAdImpression(MediatorExtraData adInfo, String mediator) {
        // Checks the reference again because this runs later on the executor, by which time the
        // view may be gone.
        if (adRef != null && adRef.get() != null) {
            AdMobResponseUtils.applyWinningCredentials(adRef.get().getResponseInfo(), adInfo);

            AdMobResponseUtils.applyBiddingWin(adRef.get(), adInfo, mediator);

            runLoadChain(adRef.get(), adInfo, mediator);

            // When checkAdapter returns true, no adapter is taken and the paid-event helper is not
            // marked as created.
            if (checkAdapter(loader, AdFormat.BANNER)) {
                return;
            }
            adapter = loader.getCallback();
            if (adapter != null) {
                adapter.onAdLoaded(loader.getAdView());
                if (paidEventHelper != null) {
                    paidEventHelper.setCreated(true);
                }
            }
        }
    }

    @Override
    public void registerBlockingListener() {
    }

    /**
     * Returns Unit because it is handed over as a Kotlin function reference.
     */
    private Unit setPaidListener(OnPaidEventListener listener) {
        adRef.get().setOnPaidEventListener(listener);
        return Unit.INSTANCE;
    }
}
