/*
 * Wraps a LevelPlay interstitial so the engine sees each load, show, click and close, while the
 * app's own listener still gets every callback. The internal listener takes the SDK events, runs
 * engine steps such as reset, winner detection, adapter notification and event dispatch, then
 * forwards to the external listener. With bidding on, a winner detector started on ready confirms
 * the serving network. Its callback, or a failed check on open, leads to handleAdInfo, which
 * builds winner data and loads the adapter. The showPending flag joins these paths, so a show that
 * arrives before any adapter exists is reported once one loads.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class LevelPlayInterstitialAdapter extends AdWrapperBase<IronsourceInterstitialAd> {

    /**
     * Set when the ad opened but no adapter was there to notify. handleAdInfo clears it and
     * reports the show on the main thread once it has an adapter, and onAdReady clears it so a
     * stale flag never outlives a new load.
     */
    public final AtomicBoolean showPending = new AtomicBoolean(false);

    /**
     * Watches the load and picks out the winning network. It is set to null by release(), so every
     * use below checks for null first.
     */
    public LevelPlayLegacyWinnerDetector reloadTimer;

    /**
     * The app's listener, taken from the mediation params. It is null after release(), so every
     * forward checks for it; while it is null, the onLoaded, onShown and onDismissed hooks are
     * also skipped.
     */
    public LevelPlayInterstitialListener externalListener;

    /**
     * getAdData and getState both return this object. Each callback does its engine work around
     * the forward to the app's listener.
     */
    public final LevelPlayInterstitialListener internalListener = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            // A new ready ad starts a fresh cycle: any pending show is dropped and the base state
            // is reset before winner detection.
            showPending.set(false);
            reset();
            // With bidding on, the detector is restarted to check the ad status after 100 ms;
            // toMillis on a MILLISECONDS unit leaves 100 unchanged. With bidding off there is no
            // winner to detect, so reloadAd reports the ad unverified at once.
            if (BiddingManager.getInstance().isEnabled()) {
                if (reloadTimer != null) {
                    reloadTimer.stop();
                    reloadTimer.startAdStatusChecker(adInfo, TimeUnit.MILLISECONDS.toMillis(100));
                }
            } else {
                reloadAd();
            }
            if (externalListener != null) {
                externalListener.onAdReady(adInfo);
                onLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(ironSourceError);
            }
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            if (manager != null) {
                manager.markStopped();
            }
            // If the detector confirms the winner, the adapter is told of the show now, or the
            // show is parked in showPending when no adapter exists yet. If the check fails, state
            // is reset and the winner is worked out again on a background task. Without a
            // detector, only the direct notification is tried.
            if (reloadTimer != null) {
                if (reloadTimer.validateWinner(adInfo)) {
                    if (!tryNotifyReady()) {
                        showPending.set(true);
                    }
                } else {
                    reset();
                    scheduleOpened(adInfo);
                }
            } else {
                tryNotifyReady();
            }
            if (externalListener != null) {
                externalListener.onAdOpened(adInfo);
                onShown();
            }
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdShowSucceeded(adInfo);
            }
        }

        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdShowFailed(error, adInfo);
            }
            // onCleared runs even when the app listener is gone, unlike the onLoaded, onShown and
            // onDismissed hooks.
            onCleared();
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(adInfo);
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            if (manager != null) {
                manager.stop();
            }
            if (adapter != null) {
                adapter.onAdClosed();
            }
            // The close reaches the app only through syncEventProcessing with these four events.
            // Its lambda posts the app callback to the main thread, and postClosed returns Unit to
            // fit a Kotlin function type.
            dispatcher.syncEventProcessing(
                    new AdLifecycleEvent[]{AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdLifecycleEvent.ON_AD_BLOCKED,
                    AdLifecycleEvent.ON_AD_CLOSED},
                    () -> postClosed(adInfo)
            );
        }

        private Unit postClosed(AdInfo adInfo) {
            ClassAvailability.runOnMainThread(() -> dispatchClosed(adInfo));
            return Unit.INSTANCE;
        }

        private void dispatchClosed(AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdClosed(adInfo);
                onDismissed();
            }
        }

        public final void scheduleOpened(AdInfo adInfo) {
            // Calls stop() without a null check, so it relies on being reached only from the
            // branch in onAdOpened where reloadTimer is non-null.
            reloadTimer.stop();
            // The show is marked pending before the task runs, so handleAdInfo reports it once the
            // adapter loads.
            showPending.set(true);
            SafeTask safeTask = new SafeTask(() -> handleOpened(adInfo));
            TaskExecutor.getInstance().execute(safeTask);
        }

        private void handleOpened(AdInfo adInfo) {
            handleAdInfo(adInfo, false);
        }

        // Returns true only when an adapter existed and was told of the show. onAdOpened uses
        // false to park the show in showPending.
        public final boolean tryNotifyReady() {
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
                return true;
            }
            return false;
        }
    };

    public LevelPlayInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        Object adListener = mediationParams.getAdListener();
        // The cast throws ClassCastException when the app's listener is not a
        // LevelPlayInterstitialListener; inside AdAdapterFactory.create that is logged and gives
        // null. A null listener passes the cast and stays null.
        this.externalListener = (LevelPlayInterstitialListener) adListener;
        LevelPlayAdResolver.INSTANCE.switchAdFormat(AdFormat.INTERSTITIAL);
        initialize();
        // The detector is built after initialize() with a 35-second limit, which is 35,000 ms. Its
        // callback hands each result to handleAdInfo, where true reports the ad unverified and
        // false builds winner data.
        reloadTimer = new LevelPlayLegacyWinnerDetector(scope, (adInfo, value) -> handleAdInfo((AdInfo) adInfo, ((Boolean) value)), TimeUnit.SECONDS.toMillis(35));
    }

    private void reportLoaded() {
        if (adapter != null) {
            adapter.onAdShown(adRef.get());
        }
    }

    @Override
    public void registerBlockingListener() {

    }

    /**
     * Reports the current ad as not verified, with no SDK and the reason ADAPTER_VERSION_MISMATCH.
     * Does nothing when there is no manager.
     */
    public final void reloadAd() {
        if (manager == null) {
            return;
        }
        manager.onAdNotVerified(
                adRef.get(),
                AdFormat.INTERSTITIAL,
                AdSdk.NONE,
                adUnitId,
                DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH,
                adListener
        );
    }

    @Override
    public void reset() {
        // Selects the interstitial format again after the base reset, the same switch the
        // constructor makes.
        super.reset();
        LevelPlayAdResolver.INSTANCE.switchAdFormat(AdFormat.INTERSTITIAL);
    }

    @Override
    public Object getAdData() {
        return internalListener;
    }

    @NonNull
    @Override
    public Object getState() {
        return getAdData();
    }

    @Override
    public void release() {
        // Once release() has run, the detector is stopped and both it and the app listener are
        // dropped. Later callbacks then skip forwarding and the winner checks.
        super.release();
        if (reloadTimer != null) {
            reloadTimer.stop();
        }
        reloadTimer = null;
        externalListener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(IronsourceInterstitialAd adView, String transactionId, Object creativeObject) {
        String placementId = adView.getPlacementId();
        // A null or empty placement id falls back to IronSource's interstitial ad-unit name. The
        // chosen value also becomes adUnitId for later reports.
        if (TextUtils.isEmpty(placementId)) {
            placementId = IronSource.AD_UNIT.INTERSTITIAL.toString();
        }
        adUnitId = placementId;
        return new MediatorExtraData(
                AdSdk.IRONSOURCE,
                adView,
                AdFormat.INTERSTITIAL,
                placementId
        );
    }

    /**
     * With validate set, the ad is only reported unverified. Otherwise winner data is built from
     * the AdInfo, with the instance id as bid id, the network resolved to an AdSdk and the AdInfo
     * as JSON, then run through the load chain. When checkAdapter returns false, the loader's
     * callback becomes the adapter and gets the loaded view, and any parked show is reported on
     * the main thread.
     */
    public final Unit handleAdInfo(AdInfo adInfo, boolean validate) {
        if (validate) {
            reloadAd();
            return Unit.INSTANCE;
        }
        String adNetwork = adInfo.getAdNetwork();
        MediatorExtraData winnerAdInfo = createAdInfo(adRef.get(), null, null);
        winnerAdInfo.setBidId(adInfo.getInstanceId());
        AdSdk sdkType = AdSdkResolver.INSTANCE.resolveSdk(adInfo.getAdNetwork());
        winnerAdInfo.setSdkType(sdkType);
        winnerAdInfo.setJsonData(LevelPlayAdResolver.INSTANCE.toJsonObject(adInfo));
        runLoadChain(
                BiddingManager.getInstance().getBidding(),
                winnerAdInfo,
                adNetwork
        );
        if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
            adapter = loader.getCallback();
            if (adapter != null) {
                adapter.onAdLoaded(loader.getAdView());
                if (showPending.get()) {
                    showPending.set(false);
                    ClassAvailability.runOnMainThread(this::reportLoaded);
                }
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void attachCallbacks() {

    }


}
