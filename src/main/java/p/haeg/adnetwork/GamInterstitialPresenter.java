/*
 * Wraps a Google Ad Manager interstitial so this SDK sees its load, show, click and close events.
 * The constructor takes the publisher's load callback from the params. A successful load goes
 * through internalLoadCallback to onDisplay. There the ad is stored in the wrapper and its
 * mediator data is built off the main thread. The publisher is then notified on the main thread,
 * and the ad's full-screen callback is swapped for internalFullScreenCallback. That callback
 * forwards each event to the adapter and to the publisher's own callback. The dismissed flag lets
 * a close, whether real or forced by blocking, run the release path only once per display.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class GamInterstitialPresenter extends AdWrapperBase<AHGamInterstitialAd> {

    /**
     * The publisher's own full-screen callback, read from the ad in attachFullScreenContent before
     * the internal one replaces it. Each internal event is forwarded to it.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Set by the first dismissal of a display and cleared in onDisplay, so a second report of the
     * same close does nothing.
     */
    public final AtomicBoolean dismissed = new AtomicBoolean(false);

    /**
     * The publisher's load callback, taken from the mediation params. Load results reach it
     * through internalLoadCallback or through notifyLoadCallback and notifyLoadedAd.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;

    @Nullable
    public RevenueEventListener paidEventListener = null;

    public AdBlockListener blockListener;

    public GamInterstitialPresenter(@NonNull MediationParams params, AdBlockListener blockListener) {
        super(params);
        this.blockListener = blockListener;
        initLoadCallback(params);
    }

    public GamInterstitialPresenter(@NonNull MediationParams params) {
        super(params);
        initLoadCallback(params);
    }

    /**
     * On success, resets state and hands the ad to onDisplay. On failure, passes the error
     * straight to the publisher.
     */
    public AdManagerInterstitialAdLoadCallback internalLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
            super.onAdLoaded(ad);
            reset();
            onDisplay(ad);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(error);
            }
        }
    };

    public FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // A second report returns here, for example the ad's own dismissal after
            // setBlockingOnDisplay has already forced one.
            if (dismissed.get()) return;
            dismissed.set(true);
            super.onAdDismissedFullScreenContent();
            if (adapter != null) {
                adapter.onAdClosed();
            }

            // Blocking and limit events are processed before the close; releaseRefs runs only once
            // the dispatcher has processed them.
            dispatcher.syncEventProcessing(
                    new AdLifecycleEvent[]{
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdLifecycleEvent.ON_AD_BLOCKED,
                            AdLifecycleEvent.ON_AD_CLOSED},
                    () -> {
                        releaseRefs();
                        return Unit.INSTANCE;
                    }
            );
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // Detaches the internal callback and clears the wrapper's ad, so no further events
            // arrive for an ad that failed to show.
            if (adRef.get() != null) {
                if (adRef.get().getGamInterstitialAd() != null) {
                    adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }
            }
            if (adRef.get() != null) {
                adRef.get().setInterstitialAd(null);
            }
            onCleared();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            manager.markStopped();
            if (adapter != null) {
                adapter.onAdShown(loader.getAdView());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                // onShown is reached only when a publisher callback was captured.
                onShown();
            }
        }

        // Delivers the dismissal to the publisher. releaseRefs posts this call to the main thread.
        private void dismissAndCancel() {
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
                onDismissed();
            }
        }

        // Runs once the dispatcher has handled the queued events. It first posts the publisher's
        // dismissal to the main thread, then detaches the internal callback and drops the ad from
        // the wrapper.
        private Unit releaseRefs() {
            ClassAvailability.runOnMainThread(() -> dismissAndCancel());

            if (adRef.get() != null) {
                if (adRef.get().getGamInterstitialAd() != null) {
                    adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }
            }

            if (adRef.get() != null) {
                adRef.get().setInterstitialAd(null);
            }
            return Unit.INSTANCE;
        }
    };

    @Override
    public void registerBlockingListener() {
        // When the blocking-on-display event fires, setBlockingOnDisplay closes the ad through the
        // same dismissal path as a user close.
        actions.add(new EventBusParams(
                AdLifecycleEvent.ON_AD_BLOCKING_ON_DISPLAY,
                isBlockingOnDisplay -> setBlockingOnDisplay((Boolean) isBlockingOnDisplay)
        ));
    }

    @Nullable
    @Override
    public Object getState() {
        return this.internalLoadCallback;
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Does nothing until the wrapper holds a GAM ad. notifyLoadedAd reaches this only through
     * attachFullScreenContent.
     */
    @Override
    public void attachCallbacks() {
        if (adRef.get() != null) {
            if (adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(internalFullScreenCallback);
            }
        }
    }

    @Override
    public void onDisplay(@Nullable Object ad) {
        // Each new ad starts with the dismissal guard cleared, so its own close is processed.
        dismissed.set(false);
        manager.reset();
        AdManagerInterstitialAd gamInterstitialAd = (AdManagerInterstitialAd) ad;

        // With no wrapper object there is nothing to instrument, so the ad goes straight to the
        // publisher's load callback on the main thread.
        if (null == adRef.get()) {
            GamInterstitialPresenter presenter = this;
            ClassAvailability.runOnMainThread(() -> presenter.notifyLoadCallback(gamInterstitialAd));
            return;
        }

        // SafeTask runs applyLoadedAd on the task executor. Its second lambda posts notifyLoadedAd
        // to the main thread.
        TaskExecutor.getInstance().execute(new SafeTask(
                () -> applyLoadedAd(gamInterstitialAd)),
                dirs -> {
                    GamInterstitialPresenter presenter = this;
                    ClassAvailability.runOnMainThread(() -> presenter.notifyLoadedAd(gamInterstitialAd));
                }
        );
    }

    /**
     * Stores the ad in the wrapper, then builds the mediator data. The adapter class name comes
     * from the response info, or is the GAM SDK name when there is none. That name, the winning
     * credentials and the bidding data all go into the load chain before the adapter is picked up.
     */
    private void applyLoadedAd(AdManagerInterstitialAd ad) {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialAd(ad);
            String mediationClassName;
            if (ad.getResponseInfo() != null) {
                mediationClassName = ad.getResponseInfo().getMediationAdapterClassName();
            } else {
                mediationClassName = AdSdk.GAM.getName();
            }

            MediatorExtraData gamAdData = buildAdData(adRef.get(), null, null);
            AdMobResponseUtils.applyWinningCredentials(ad.getResponseInfo(), gamAdData);
            AdMobResponseUtils.applyBiddingWin(ad, gamAdData, mediationClassName);
            runLoadChain(adRef.get().getGamInterstitialAd(), gamAdData, mediationClassName);

            // The adapter is only picked up from the loader when the router gave one.
            if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
                adapter = loader.getCallback();
                if (adapter != null) {
                    adapter.onAdLoaded(loader.getAdView());
                }
            }
        }
    }

    private void notifyLoadCallback(AdManagerInterstitialAd ad) {
        if (loadCallback != null) {
            loadCallback.onAdLoaded(ad);
        }
    }

    /**
     * The publisher hears onAdLoaded first and only then is the full-screen callback read. So a
     * callback the publisher sets inside onAdLoaded is the one captured and forwarded to.
     */
    private void notifyLoadedAd(AdManagerInterstitialAd finalGamInterstitialAd) {
        if (loadCallback != null) {
            loadCallback.onAdLoaded(finalGamInterstitialAd);
            // onLoaded runs only when a publisher load callback exists. The listener binding below
            // runs in either case.
            onLoaded();
        }
        bindPaidEventListener(finalGamInterstitialAd);
        attachFullScreenContent(finalGamInterstitialAd);
    }

    /**
     * Lets RevenueEventListener read and replace the ad's paid-event listener through the getter
     * and setter lambdas. Its events go through scope and dispatcher.
     */
    public final void bindPaidEventListener(AdManagerInterstitialAd ad) {
        paidEventListener = new RevenueEventListener(
                ad::getOnPaidEventListener,
                listener -> {
                    ad.setOnPaidEventListener((OnPaidEventListener) listener);
                    return Unit.INSTANCE;
                },
                scope,
                dispatcher,
                null);
    }

    /**
     * Nulling the field after release means a second call does nothing.
     */
    public final void releasePaidEventListener() {
        if (paidEventListener != null) {
            paidEventListener.release();
            paidEventListener = null;
        }
    }

    @NonNull
    public MediatorExtraData buildAdData(AHGamInterstitialAd adObject, String defaultAdUnitId, Object adData) {
        InterstitialAd gamInterstitialAd = adObject.getGamInterstitialAd();
        if (gamInterstitialAd != null) {
            adUnitId = gamInterstitialAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.GAM, gamInterstitialAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    public final void initLoadCallback(@NonNull MediationParams params) {
        // The params' ad listener must be an AdManagerInterstitialAdLoadCallback or null; any
        // other type throws ClassCastException here.
        this.loadCallback = (AdManagerInterstitialAdLoadCallback) params.getAdListener();
        initialize();
    }

    @Override
    public void cleanup() {
        // When an adapter was attached, gives the ad back the publisher's callback, so later
        // events go straight to the publisher.
        if (adRef.get() != null) {
            if (adRef.get().getGamInterstitialAd() != null && adapter != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        fullScreenCallback = null;
        internalLoadCallback = null;
        internalFullScreenCallback = null;
        dismissed.set(false);
        super.cleanup();
        loadCallback = null;
        blockListener = null;
        releasePaidEventListener();
    }

    public final void attachFullScreenContent(AdManagerInterstitialAd adObject) {
        // Without an adapter the internal callback is never attached, and the publisher's callback
        // stays on the ad unwrapped.
        if (adObject != null && adapter != null) {
            fullScreenCallback = adObject.getFullScreenContentCallback();
            attachCallbacks();
        }
    }

    /**
     * The flag's value is ignored, so any blocking-on-display event forces the internal dismissal.
     * Exceptions are logged, and Unit is returned for the Kotlin caller.
     */
    public final Unit setBlockingOnDisplay(boolean isBlockingOnDisplay) {
        try {
            GamInterstitialPresenter presenter = this;
            ClassAvailability.safeRun(() -> presenter.notifyDismissed());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    private void notifyDismissed() {
        internalFullScreenCallback.onAdDismissedFullScreenContent();
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] adBlockReasons) {
        super.onAdBlocked(adBlockReasons);
        // Read into a local so the null check and the call use the same reference even if cleanup
        // nulls the field meanwhile.
        AdBlockListener blockListener = this.blockListener;
        if (blockListener != null) {
            blockListener.onAdBlockReasons(adBlockReasons);
        }
        return Unit.INSTANCE;
    }
}
