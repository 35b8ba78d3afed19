/*
 * Wraps an AdMob rewarded ad so that the SDK's own processing runs between the network's load
 * result and the app's load listener. Full-screen events are forwarded both to an internal adapter
 * and to the content callback the app had already set on the ad. On a successful load, the ad is
 * stored in the wrapped holder and an adapter name is chosen. The load chain then runs as a
 * background task, and only afterwards, on the main thread, is the app's listener told and the
 * content callbacks swapped in. The app's own callback is saved so that release can restore it.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AdMobRewardedController extends AdWrapperBase<AHAdMobRewardedAd> {

    // Guards against handling the dismiss event more than once
    public final AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Rewarded configuration for AdMob, fetched from the shared adapter manager. It is refetched
     * on construction and on every reset, and it is passed to the reward interceptor when the ad
     * is shown.
     */
    public AdMobRewardedConfig rewardedProvider;

    /**
     * Wraps the ad's paid-event listener. A new one is built on each completed load, and it is
     * released and nulled by releasePaidHolder.
     */
    public RevenueEventListener paidEventHolder = null;

    /**
     * The content callback that was on the ad before contentCallback replaced it. Forwarded events
     * reach the app through it, and release puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    /**
     * The app's load callback, taken from the mediation params. On success it is told only after
     * internal processing has finished.
     */
    public RewardedAdLoadCallback loadListener;

    /**
     * Callback exposed through getState for the ad load. Failures pass straight through to the
     * app, while successes are processed first.
     */
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            // A failed load gets no internal processing and leaves isLoading as it was.
            super.onAdFailedToLoad(adError);
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(adError);
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Clearing the flag lets the first dismissal of this newly loaded ad be handled. The
            // reset call then refetches the provider configuration.
            isLoading.set(false);
            reset();
            // With no wrapped holder there is nothing to analyse, so the app is told at once and
            // no callbacks are swapped.
            if (adRef.get() == null) {
                onRewardedAdLoaded(rewardedAd);
                return;
            }
            adRef.get().setRewardedAd(rewardedAd);
            String adapterClassFromResults = null;
            // Takes the first adapter response that has no error and a non-empty class name. For
            // example, responses [A with an error, B without one] yield B. If no response
            // qualifies, the AdMob SDK name is used.
            for (AdapterResponseInfo adapterResponseInfo : rewardedAd.getResponseInfo().getAdapterResponses()) {
                if (adapterResponseInfo.getAdError() == null &&
                        !TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
                    adapterClassFromResults = adapterResponseInfo.getAdapterClassName();
                    break;
                }
            }
            String adapterName = adapterClassFromResults != null ? adapterClassFromResults : AdSdk.ADMOB.getName();
            // loadWithAdapter runs on the task executor. Its result is ignored, and completion
            // always moves to the main thread.
            TaskExecutor.getInstance().execute(new SafeTask(() -> loadWithAdapter(rewardedAd, adapterName)), result -> {
                handleTaskResult(rewardedAd, result);
            });
        }

        // Builds mediator data from the held ad, applies the winning credentials and bidding data
        // to it, then runs the load chain. When checkAdapter returns false for the loader, the
        // loader's callback becomes the adapter and receives the loader's view.
        private void loadWithAdapter(RewardedAd rewardedAd, String adapterName) {
            if (adRef != null && adRef.get() != null) {
                MediatorExtraData adInfo = createAdInfo(adRef.get(), null, null);
                AdMobResponseUtils.applyWinningCredentials(rewardedAd.getResponseInfo(), adInfo);
                AdMobResponseUtils.applyBiddingWin(rewardedAd, adInfo, adapterName);
                runLoadChain(adRef.get().getAdMobRewardedAd(), adInfo, adapterName);
                if (!checkAdapter(loader, AdFormat.REWARDED)) {
                    adapter = loader.getCallback();
                    if (adapter != null) {
                        adapter.onAdLoaded(loader.getAdView());
                    }
                }
            }
        }

        private void handleTaskResult(RewardedAd rewardedAd, Object result) {
            ClassAvailability.runOnMainThread(() -> completeLoad(rewardedAd));
        }

        // The order matters. First the app is told and the ad is stored, then the paid-event
        // holder is built. Next, the ad's current content callback is saved before attachCallbacks
        // replaces it, so forwarding and release still reach the app's callback.
        private void completeLoad(RewardedAd rewardedAd) {
            onRewardedAdLoaded(rewardedAd);
            attachPaidEvent(rewardedAd);
            fullScreenCallback = rewardedAd.getFullScreenContentCallback();
            attachCallbacks();
        }

        private void attachPaidEvent(RewardedAd rewardedAd) {
            // The holder gets a getter and a setter for the ad's paid-event listener, plus the
            // shared scope and dispatcher. The setter returns Unit to match a Kotlin function
            // type.
            paidEventHolder = new RevenueEventListener(
                    rewardedAd::getOnPaidEventListener,
                    listener -> {
                        rewardedAd.setOnPaidEventListener((OnPaidEventListener) listener);
                        return Unit.INSTANCE;
                    },
                    scope,
                    dispatcher,
                    null
            );
        }

    };

    /**
     * The params listener is cast to RewardedAdLoadCallback, so any other non-null listener type
     * throws ClassCastException here.
     */
    public AdMobRewardedController(@NonNull MediationParams params) {
        super(params);
        loadRewardedProvider();
        loadListener = (RewardedAdLoadCallback) params.getAdListener();
        initialize();
    }


    @Override
    public void attachCallbacks() {
        // contentCallback is installed only when there is a held AdMob ad and an adapter.
        // Otherwise the ad keeps its own callback.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adapter != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(contentCallback);
        }
    }

    /**
     * A second call does nothing, because the holder is nulled after its release.
     */
    public final void releasePaidHolder() {
        if (paidEventHolder != null) {
            paidEventHolder.release();
            paidEventHolder = null;
        }
    }

    public final void loadRewardedProvider() {
        rewardedProvider = (AdMobRewardedConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void reset() {
        super.reset();
        loadRewardedProvider();
    }

    @Override
    public void setupListeners() {

    }

    @Nullable
    @Override
    public Object getState() {
        // Also returned by getAdData. After release, both return null.
        return loadCallback;
    }

    @Override
    public void registerBlockingListener() {
        // Queues a handler for blocking-on-display events, whose payload is cast to Boolean.
        actions.add(new EventBusParams(
                AdLifecycleEvent.ON_AD_BLOCKING_ON_DISPLAY,
                o -> setBlockingOnDisplay((Boolean) o)
        ));
    }

    @Nullable
    @Override
    public Object getAdData() {
        return getState();
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHAdMobRewardedAd ad, String loadedUrl, Object object) {
        RewardedAd rewardedAd = ad.getAdMobRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void release() {
        // Restores the app's original content callback on the ad before the fields are nulled, so
        // the ad keeps reporting to the app after this wrapper is gone.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adapter != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        loadCallback = null;
        contentCallback = null;
        loadListener = null;
        isLoading.set(false);
        releasePaidHolder();
        super.release();
    }

    public final Unit setBlockingOnDisplay(boolean blockingOnDisplay) {
        try {
            // Runs the dismiss handling through safeRun, logs any exception, and still returns
            // Unit so the event handler completes.
            ClassAvailability.safeRun(this::onAdDismissedInternal);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    public final void onRewardedAdLoaded(@NonNull RewardedAd rewardedAd) {
        // The app listener and onLoaded fire only when a listener is set, but the ad is stored in
        // the holder either way.
        if (loadListener != null) {
            loadListener.onAdLoaded(rewardedAd);
            onLoaded();
        }
        if (adRef.get() != null) {
            adRef.get().setRewardedAd(rewardedAd);
        }
    }

    private void onAdDismissedInternal() {
        contentCallback.onAdDismissedFullScreenContent();
    }

    /**
     * Installed on the ad in place of the app's callback. Each event goes to the internal adapter,
     * when present, and to the saved app callback, when present.
     */
    public FullScreenContentCallback contentCallback = new FullScreenContentCallback() {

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
            // The first dismissal sets the flag. Later calls return early until a new load clears
            // it, for example a blocking-on-display event that arrives after the real dismissal.
            if (isLoading.get()) {
                return;
            }
            isLoading.set(true);
            super.onAdDismissedFullScreenContent();
            if (adapter != null) {
                adapter.onAdClosed();
            }
            // Passes the four lifecycle events to the dispatcher, with releaseAdReferences as the
            // follow-up action.
            dispatcher.syncEventProcessing(
                    new AdLifecycleEvent[]{
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdLifecycleEvent.ON_AD_BLOCKED,
                            AdLifecycleEvent.ON_AD_CLOSED
                    },
                    this::releaseAdReferences
            );
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // After a failure to show, the ad's callback is cleared and the holder drops the ad.
            if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            adRef.get().setRewardedAd(null);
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
                // The reward interceptor is built before the adapter is told the ad was shown.
                createRewardInterceptor();
                adapter.onAdShown(adRef.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                // onShown fires only when the app had its own content callback.
                onShown();
            }
        }

        private void dispatchDismissed() {
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
                onDismissed();
            }
        }


        private Unit releaseAdReferences() {
            // The app's dismiss callback is posted to the main thread. The ad's callback and the
            // holder's reference are cleared at once on the current thread.
            ClassAvailability.runOnMainThread(this::dispatchDismissed);
            if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setRewardedAd(null);
            }
            return Unit.INSTANCE;
        }

        public final void createRewardInterceptor() {
            // Stores in adHolder an interceptor that holds the AdMob ad through a weak reference,
            // together with the dispatcher, scope and current rewarded configuration.
            adHolder = GoogleRewardInterceptor.Companion.create(
                    new MediationRewardInterceptorParams<>(
                            new WeakReference<>(adRef.get().getAdMobRewardedAd()),
                            dispatcher,
                            scope,
                            rewardedProvider,
                            null
                    )
            );
        }
    };

}
