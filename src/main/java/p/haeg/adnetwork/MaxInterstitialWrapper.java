/*
 * Wraps an interstitial from the AppLovin MAX library. adListener4 stands between the ad and the
 * publisher's listener, so each load, display, click, hide and failure callback passes through the
 * verification layer before it is forwarded. On load it hooks the ad's internal revenue listener
 * by reflection. It then builds mediator data in a TaskExecutor task and posts the publisher's
 * onAdLoaded once that task completes. displayedFlag and clickPending gate the hide path so the
 * close sequence runs once per display, and reset() reopens those gates for the next load. A block
 * replays the hide path through notifyHiddenIfDisplayed.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class MaxInterstitialWrapper extends AdWrapperBase<MaxInterstitialAd> {

    /**
     * The publisher's listener. It may be null, so every forward checks it first.
     */
    public final MaxAdListener wrappedListener;
    public MaxAdRevenueListener revenueListener;
    /**
     * Set by the first handled onAdHidden after a display. Later hides return early until reset()
     * clears it.
     */
    public final AtomicBoolean clickPending = new AtomicBoolean(false);
    /**
     * Keeps attachRevenueListener from installing the revenue hook more than once.
     */
    public final AtomicBoolean loadedFlag = new AtomicBoolean(false);
    public final AtomicBoolean displayedFlag = new AtomicBoolean(false);
    /**
     * The MaxAd last displayed, kept so a block can replay onAdHidden with it.
     */
    public WeakReference<MaxAd> adRef2 = null;
    /**
     * Starts at construction time, so a click within 200 ms of construction is dropped as well.
     */
    public long lastClickTime;

    public final MaxAdListener adListener4 = new MaxAdListener() {

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {
            attachRevenueListener();
            // Clears display and hide state left from an earlier show before this load is
            // processed.
            MaxInterstitialWrapper.this.reset();

            // prepareLoadedAd runs as the task and dispatchLoaded runs when it finishes. The
            // publisher therefore hears onAdLoaded only after mediator data and the load chain are
            // set up.
            TaskExecutor.getInstance().execute(new SafeTask(() -> this.prepareLoadedAd(ad)), (Object o) -> this.dispatchLoaded(ad, o));
        }

        private void dispatchLoaded(MaxAd ad, Object o) {
            ClassAvailability.post(() -> notifyLoaded(ad));
        }

        private void notifyLoaded(MaxAd ad) {
            // onLoaded is tied to the forward and is skipped when there is no publisher listener.
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded(ad);
                MaxInterstitialWrapper.this.onLoaded();
            }
        }

        private void prepareLoadedAd(MaxAd ad) {
            // If the wrapped ad has been collected, no mediator data is built and no adapter is
            // told, but the publisher callback is still posted afterwards.
            if (adRef == null || adRef.get() == null) {
                return;
            }
            MediatorExtraData mediatorInfo = createMediatorInfo(adRef.get(), null, null);
            mediatorInfo.setBidData(ad.getCreativeId());
            mediatorInfo.setBidId(ad.getNetworkPlacement());
            MaxAdHelper helper = MaxAdHelper.INSTANCE;
            mediatorInfo.setBundle(helper.getCredentials(ad));
            mediatorInfo.setJsonData(helper.toJson(ad));
            String adapterClass;
            // With bidding set, an adapter_class string from the credential bundle wins, and only
            // a null value falls back to the helper. A missing bundle yields "" rather than null,
            // so no fallback happens in that case.
            if (bidding != null) {
                String adapterClassName = mediatorInfo.getBundle() != null ?
                        mediatorInfo.getBundle().getString("adapter_class") : "";
                adapterClass = adapterClassName == null ? helper.getAdapterClassName(ad) : adapterClassName;
            } else {
                adapterClass = helper.getAdapterClassName(ad);
            }
            runLoadChain(ad, mediatorInfo, adapterClass);
            // When checkAdapter returns false, the loader's callback becomes the adapter and is
            // handed the loader's ad view as loaded.
            if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
                adapter = loader.getCallback();
                if (adapter != null) {
                    adapter.onAdLoaded(loader.getAdView());
                }
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
            if (wrappedListener != null) {
                wrappedListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {
            adRef2 = new WeakReference<>(ad);
            // Opens the gate that onAdHidden checks before running the close sequence.
            displayedFlag.set(true);
            if (manager != null) manager.markStopped();
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (wrappedListener != null) {
                wrappedListener.onAdDisplayed(ad);
                MaxInterstitialWrapper.this.onShown();
            }
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {
            // Example: clicks at 1000 ms and 1150 ms drop the second (150 < 200). A click at 1250
            // ms passes, because it is measured from 1000 ms.
            long now = System.currentTimeMillis();
            // Ignore clicks that come within 200 ms of the previous one
            if (now - lastClickTime >= 200) {
                lastClickTime = now;
                if (adapter != null) {
                    adapter.onAdClicked();
                }
                if (wrappedListener != null) {
                    wrappedListener.onAdClicked(ad);
                }
            }
        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Hides before any display are ignored. clickPending turns later hides into no-ops, so
            // a real close and a block-triggered replay together produce one close sequence.
            if (!displayedFlag.get()) {
                return;
            }
            if (clickPending.get()) {
                return;
            }
            clickPending.set(true);
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            // The publisher's onAdHidden is scheduled only by this callback, after the dispatcher
            // has handled the exceeded-duration, exceeded-click, blocked and closed events.
            dispatcher.syncEventProcessing(new AdLifecycleEvent[]{
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                            AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                            AdLifecycleEvent.ON_AD_BLOCKED,
                            AdLifecycleEvent.ON_AD_CLOSED},
                    () -> scheduleHiddenCallback(ad));
        }

        private Unit scheduleHiddenCallback(MaxAd ad) {
            ClassAvailability.postDelayed(() -> notifyHidden(ad), getDelayMillis());
            return Unit.INSTANCE;
        }

        private void notifyHidden(MaxAd ad) {
            if (wrappedListener != null) {
                wrappedListener.onAdHidden(ad);
                MaxInterstitialWrapper.this.onDismissed();
            }
        }

        // Returns 1000 ms when isLoadedOrBlocked() is true and 0 otherwise. This value delays the
        // publisher's onAdHidden.
        public final long getDelayMillis() {
            if (isLoadedOrBlocked()) {
                return TimeUnit.SECONDS.toMillis(1);
            }
            return 0;
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            if (wrappedListener != null) {
                wrappedListener.onAdDisplayFailed(ad, error);
            }
            // onCleared runs even without a publisher listener, unlike onLoaded, onShown and
            // onDismissed.
            MaxInterstitialWrapper.this.onCleared();
        }
    };

    public MaxInterstitialWrapper(@NonNull MediationParams params) {
        super(params);
        // A listener of another type throws ClassCastException here. A null listener passes and
        // leaves forwarding off.
        wrappedListener = (MaxAdListener) params.getAdListener();
        initialize();
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Replays the hide path only when the ad was shown and its MaxAd is still reachable.
     * onAdHidden's own gates keep it from running twice.
     */
    public final void notifyHiddenIfDisplayed() {
        if (displayedFlag.get() && adRef2 != null && adRef2.get() != null) {
            adListener4.onAdHidden(adRef2.get());
        }
    }

    public final void attachRevenueListener() {
        // Returns without setting loadedFlag when the ad is gone, so a later load can try again.
        if (loadedFlag.get() || adRef == null || adRef.get() == null) {
            return;
        }
        loadedFlag.set(true);
        if (ClassAvailability.isClassAvailable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) {
            // Finds the internal fullscreen object by reflection and saves its current revenue
            // listener. It then puts revenueAdListener on both the public ad and the internal
            // object, so the saved listener still receives every paid event.
            MaxFullscreenAdImpl internal = (MaxFullscreenAdImpl) ReflectionHelper.extract(
                    MaxFullscreenAdImpl.class, adRef.get(), 0);
            if (internal != null) {
                revenueListener = FieldAccessor.getFieldValue(internal, "revenueListener", 1, MaxAdRevenueListener.class);
                adRef.get().setRevenueListener(revenueAdListener);
                internal.setRevenueListener(revenueAdListener);
            }
        }
    }

    /**
     * Posts ON_REVENUE_EXTRACTED with the ad's JSON, then forwards to the listener captured in
     * attachRevenueListener.
     */
    public final MaxAdRevenueListener revenueAdListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(@NonNull MaxAd ad) {
            if (dispatcher != null) {
                dispatcher.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED, MaxAdHelper.INSTANCE.toJson(ad));
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    @Nullable
    @Override
    public Object getState() {
        return adListener4;
    }

    @Override
    public void registerBlockingListener() {
        // Both forced-close events, time limit and click threshold, lead to onStopCallback.
        actions.add(new EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::onStopCallback));
        actions.add(new EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::onStopCallback));
    }

    /**
     * Runs before a forced close, handing the current ad to MaxAdHelper.injectEnumState. It
     * returns Unit to fit the Kotlin callback type.
     */
    public final Unit onStopCallback(@Nullable Object unused) {
        MaxAdHelper.INSTANCE.injectEnumState(adRef.get(), 0);
        return Unit.INSTANCE;
    }

    @Override
    public void reset() {
        super.reset();
        if (adRef != null) {
            adRef.get();
        }
        // Reopens the hide gate so each new load gets a fresh display and close sequence.
        clickPending.set(false);
        displayedFlag.set(false);
        if (adRef2 != null) adRef2.clear();
        adRef2 = null;
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void attachCallbacks() {
    }

    @NonNull
    public MediatorExtraData createMediatorInfo(@NonNull MaxInterstitialAd ad, @Nullable String networkKey, @Nullable Object payload) {
        // Also caches the ad unit id on the wrapper as a side effect.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public Unit onAdBlocked(@Nullable AdBlockReason[] reasons) {
        // After the base handling, and only when the adapter listener class is present, three
        // things happen in order. The listener taken from the ad is told the interstitial is
        // hidden. The adapter stops. The publisher hears onAdHidden only if the ad was displayed.
        super.onAdBlocked(reasons);
        if (ClassAvailability.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
            MaxInterstitialAdapterListener listener = ReflectionHelper.extract(
                    ReflectionId.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER,
                    MaxInterstitialAdapterListener.class, adRef.get(), 4);
            if (listener != null) {
                listener.onInterstitialAdHidden();
            }
            if (adapter != null) {
                adapter.onStop();
            }
            notifyHiddenIfDisplayed();
        }
        return Unit.INSTANCE;
    }
}
