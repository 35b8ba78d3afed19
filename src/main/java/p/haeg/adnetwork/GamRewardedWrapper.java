/*
 * Sits between a rewarded ad's load and full-screen callbacks and the analysis pipeline of the
 * base wrapper. loadListener receives each load, resets the wrapper, and hands the ad to
 * onDisplay. onDisplay finds the first adapter without an error, runs the load chain through
 * TaskExecutor, and its second callback posts onAdLoadedInternal. onAdLoadedInternal forwards
 * onAdLoaded to the publisher's callback and installs a paid-event listener. It also saves the
 * publisher's full-screen callback in fullScreenCallback and puts fullScreenListener on the ad in
 * its place. fullScreenListener forwards show, impression, click, failure and dismissal to the
 * adapter and to the saved callback. release puts the saved callback back before the base release
 * clears the ad reference.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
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

public class GamRewardedWrapper extends AdWrapperBase<AHGamRewardedAd> {

    /**
     * Guards onAdDismissedFullScreenContent so only the first dismissal per display runs;
     * onDisplay and release set it back to false.
     */
    public final AtomicBoolean dismissHandled = new AtomicBoolean(false);
    /**
     * Looked up for GAM rewarded when the wrapper is built and again after each dismissal; passed
     * to the reward interceptor on each show.
     */
    public GamRewardedConfig mediator;
    /**
     * The publisher's load callback from the mediation params; notifyLoaded and onAdLoadedInternal
     * forward to it only when it is non-null.
     */
    public RewardedAdLoadCallback loadCallback;
    /**
     * The publisher's own full-screen callback, read from the ad in onAdLoadedInternal; every
     * fullScreenListener event that reaches the publisher goes through it.
     */
    public FullScreenContentCallback fullScreenCallback;
    public AdBlockListener blockListener;
    /**
     * Created for each loaded ad by registerPaidListener and released last in release.
     */
    public RevenueEventListener paidEventHandler = null;

    public GamRewardedWrapper(@NonNull MediationParams fields, AdBlockListener blockListener) {
        super(fields);
        this.blockListener = blockListener;
        // Field initializers have run by now, so loadListener and fullScreenListener exist when
        // initialize calls attachCallbacks; adapter is still null, so nothing is attached yet.
        setupFromFactory(fields);
    }

    public GamRewardedWrapper(@NonNull MediationParams fields) {
        super(fields);
        setupFromFactory(fields);
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void reset() {
        super.reset();
        // loadListener saves and restores this field around its own reset call, so the publisher's
        // block listener survives a reload.
        blockListener = null;
    }

    public final void releaseListener() {
        if (paidEventHandler != null) {
            paidEventHandler.release();
            paidEventHandler = null;
        }
    }

    public final void createMediator() {
        mediator = (GamRewardedConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.REWARDED);
    }

    public final void setupFromFactory(MediationParams fields) {
        createMediator();
        loadCallback = (RewardedAdLoadCallback) fields.getAdListener();
        initialize();
    }

    public final void registerPaidListener(RewardedAd ad) {
        // The getter and setter let RevenueEventListener read the ad's current paid listener and
        // install its own, using the wrapper's scope and dispatcher.
        paidEventHandler = new RevenueEventListener(ad::getOnPaidEventListener, listener -> {
            ad.setOnPaidEventListener((OnPaidEventListener) listener);
            return Unit.INSTANCE;
        }, scope, dispatcher, null);
    }

    @Override
    public void onDismiss2() {
        super.onDismiss2();
        // Gives the next show a fresh mediator config for its reward interceptor.
        createMediator();
    }

    @Override
    public void release() {
        // Hand the publisher's own callback back to the ad before releasing everything
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null && adapter != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        loadListener = null;
        fullScreenListener = null;
        dismissHandled.set(false);
        // The base release() clears adRef and cancels the scope, so the ad must be reached before
        // this call and not after it.
        super.release();
        loadCallback = null;
        blockListener = null;
        // Runs after super.release(), so the paid listener is released last, once the ad reference is
        // already cleared.
        releaseListener();
    }

    @Override
    public void attachCallbacks() {
        // With no reachable ad, no RewardedAd or no adapter from trackAdLoad, the publisher's
        // callback stays on the ad.
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null && adapter != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    private void dismissCallback() {
        // Goes through the same dismissal path as a real dismissal, so dismissHandled still limits
        // it to one run per display.
        fullScreenListener.onAdDismissedFullScreenContent();
    }


    @Override
    @Nullable
    public Object getAdData() {
        // The wrapper's own load callback, not the publisher's; getState returns the same object.
        return loadListener;
    }

    @Override
    @Nullable
    public Object getState() {
        return getAdData();
    }

    @Override
    public void registerBlockingListener() {
        // A blocking event during display is turned into a forced dismissal whatever the Boolean
        // value is.
        actions.add(new EventBusParams<>(AdLifecycleEvent.ON_AD_BLOCKING_ON_DISPLAY, o -> onBlockingChanged((Boolean) o)));
    }

    public final Unit onBlockingChanged(boolean blocking) {
        try {
            // safeRun plus the catch keep a failure in the dismissal path from propagating out of
            // the event bus action; errors are only logged.
            ClassAvailability.safeRun(() -> {
                dismissCallback();
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit onAdBlocked(AdBlockReason[] reason) {
        // The base first sets blocked or loaded, then the reasons go to the block listener if one
        // is set.
        super.onAdBlocked(reason);
        if (blockListener != null) {
            blockListener.onAdBlockReasons(reason);
        }
        return Unit.INSTANCE;
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHGamRewardedAd object, String key, Object data) {
        RewardedAd ref = object.getGamRewardedAd();
        // With no RewardedAd present, adUnitId keeps its previous value.
        if (ref != null) {
            adUnitId = ref.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.GAM, ref, AdFormat.REWARDED, adUnitId);
    }

    private void notifyLoaded(RewardedAd ad) {
        if (loadCallback != null) {
            loadCallback.onAdLoaded(ad);
        }
    }

    @Override
    public void onDisplay(@Nullable Object ad) {
        // Both resets happen even for a null ad, so the next dismissal is handled and analysis
        // starts fresh.
        dismissHandled.set(false);
        manager.reset();

        if (ad == null) return;

        RewardedAd realAd = (RewardedAd) ad;
        // Without the wrapper ad object nothing can be analyzed, so the publisher is only told
        // about the load, on the posted callback.
        if (adRef.get() == null) {
            ClassAvailability.post(() -> {
                notifyLoaded(realAd);
            });
            return;
        }
        adRef.get().setRewardedAd(realAd);

        // First adapter that answered without an error
        String adapterClassName = null;
        try {
            // Picks the first response with no error and a non-empty class name; for [A with
            // error, B ok, C ok] that is B. A failure leaves null, which falls back to the GAM
            // name.
            for (AdapterResponseInfo adapterResponseInfo : realAd.getResponseInfo().getAdapterResponses()) {
                if (adapterResponseInfo.getAdError() == null && !TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
                    adapterClassName = adapterResponseInfo.getAdapterClassName();
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }


        if (adapterClassName == null) {
            adapterClassName = AdSdk.GAM.getName();
        }

        String finalAdapterClassName = adapterClassName;
        // trackAdLoad runs inside SafeTask on the executor; the second callback posts
        // onAdLoadedInternal.
        TaskExecutor.getInstance().execute(new SafeTask(() -> {
            trackAdLoad(realAd, finalAdapterClassName);
        }), o -> {
            onPaidHandled(realAd, o);
        });
    }

    private void trackAdLoad(RewardedAd realAd, String finalAdapterClassName) {
        // The ad may have been collected since onDisplay, hence the check. adInfo is filled with
        // ad unit, winning credentials and bidding win before the load chain runs.
        if (adRef != null && adRef.get() != null) {
            MediatorExtraData adInfo = createAdInfo(adRef.get(), null, null);
            AdMobResponseUtils.applyWinningCredentials(realAd.getResponseInfo(), adInfo);
            AdMobResponseUtils.applyBiddingWin(realAd, adInfo, finalAdapterClassName);
            runLoadChain(adRef.get().getGamRewardedAd(), adInfo, finalAdapterClassName);
            // The adapter is taken only when checkAdapter finds a loader; otherwise it stays null,
            // and later callbacks skip every adapter call.
            if (!checkAdapter(loader, AdFormat.REWARDED)) {
                adapter = loader.getCallback();
                if (adapter != null) adapter.onAdLoaded(loader.getAdView());
            }
        }
    }

    private void onPaidHandled(RewardedAd realAd, Object o) {
        ClassAvailability.post(() -> {
            onAdLoadedInternal(realAd);
        });
    }

    void onAdLoadedInternal(RewardedAd realAd) {
        // The onLoaded hook runs only when a publisher callback exists.
        if (loadCallback != null) {
            loadCallback.onAdLoaded(realAd);
            onLoaded();
        }
        registerPaidListener(realAd);
        // Read before attachCallbacks replaces it, so what is saved is the callback the ad had
        // before fullScreenListener.
        fullScreenCallback = realAd.getFullScreenContentCallback();

        attachCallbacks();
    }

    public RewardedAdLoadCallback loadListener = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // The overridden reset nulls blockListener, so it is saved here and restored. reset
            // also clears the flags, releases adapter, loader and holder, and re-registers actions
            // before the new ad is processed.
            AdBlockListener publisherBlockListener = blockListener;
            reset();
            blockListener = publisherBlockListener;
            onDisplay(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Failures are only forwarded; wrapper state is left as it was.
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Only the first dismissal is handled
            if (!dismissHandled.get()) {
                dismissHandled.set(true);
                super.onAdDismissedFullScreenContent();
            } else return;

            // Reached once per display, so the adapter's close and the dispatcher call below are
            // not repeated.
            if (adapter != null) {
                adapter.onAdClosed();
            }

            // The four closing events go to syncEventProcessing with a lambda that posts the
            // publisher's dismissal, detaches the callback from the ad and clears the wrapper's
            // RewardedAd.
            dispatcher.syncEventProcessing(
                    new AdLifecycleEvent[]{
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdLifecycleEvent.ON_AD_BLOCKED,
                            AdLifecycleEvent.ON_AD_CLOSED
                    },
                    () -> {
                        ClassAvailability.post(() -> {
                            notifyDismissed();
                        });
                        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
                            adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                        }
                        if (adRef.get() != null) {
                            adRef.get().setRewardedAd(null);
                        }
                        return Unit.INSTANCE;
                    }
            );
        }

        private void notifyDismissed() {
            // The onDismissed hook runs only when a publisher callback was saved.
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
                onDismissed();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            // A failed show unlinks the ad the same way a dismissal does, but without going
            // through the dispatcher.
            if (adRef.get() != null) {
                if (adRef.get().getGamRewardedAd() != null)
                    adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setRewardedAd(null);
            }
            onCleared();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            manager.markStopped();
            if (adapter != null) {
                if (adRef.get() != null) {
                    // The interceptor becomes adHolder, which hasAdHolder and tryShow read; it is
                    // built only when both adapter and ad exist.
                    attachRewardInterceptor();
                    adapter.onAdShown(adRef.get().getGamRewardedAd());
                }
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                onShown();
            }
        }

        public final void attachRewardInterceptor() {
            // Holds the RewardedAd weakly and shares the dispatcher, scope and current mediator
            // config.
            adHolder = GoogleRewardInterceptor.Companion.create(new MediationRewardInterceptorParams<>(new WeakReference<>(adRef.get().getGamRewardedAd()),
                    dispatcher,
                    scope,
                    mediator,
                    null));
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) fullScreenCallback.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The adapter is told of the click before the publisher.
            if (adapter != null) adapter.onAdClicked();
            if (fullScreenCallback != null) fullScreenCallback.onAdClicked();
        }
    };
}
