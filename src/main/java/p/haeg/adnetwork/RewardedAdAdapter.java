/*
 * Wraps an AppLovin MAX rewarded ad so that its load, display, hide, click, reward and revenue
 * callbacks are handled here before reaching the publisher's listener, taken from MediationParams.
 * On load it takes over the revenue listener by reflection, resets the per-ad flags, builds ad
 * metadata through TaskExecutor and then posts the publisher's load callback. A hide is handled
 * once per display and waits for the blocking and close events to be processed before the
 * publisher is told, sometimes one second later. When an ad is blocked, the hide is signalled
 * through the mediation adapter's listener and then replayed.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class RewardedAdAdapter extends AdWrapperBase<MaxRewardedAd> {

    /**
     * The publisher's listener, cast from params.getAdListener(); a listener of another type fails
     * the cast in the constructor.
     */
    public final MaxRewardedAdListener rewardedListener;
    public AdLoaderFactory adapterFactory;
    /**
     * Set by the first handled hide after a display so that later hides are ignored; cleared by
     * reset.
     */
    public final AtomicBoolean hiddenHandled = new AtomicBoolean(false);
    /**
     * Set when the revenue takeover is first attempted and never cleared in this class, so the
     * takeover is tried at most once per instance.
     */
    public final AtomicBoolean revenueAttached = new AtomicBoolean(false);
    /**
     * True from onAdDisplayed until the next reset; it gates both onAdHidden and
     * dispatchStoredAdHidden.
     */
    public final AtomicBoolean displayed = new AtomicBoolean(false);
    /**
     * The publisher's revenue listener read from the ad implementation; reset puts it back on the
     * ad, and revenueAdListener forwards to it.
     */
    public MaxAdRevenueListener revenueListener;

    /**
     * Time of the last accepted click in ms. It starts at construction, so a click within 200 ms
     * of construction is dropped.
     */
    public long lastClickTime;

    /**
     * Held weakly, so keeping it does not keep the ad alive; reset clears it.
     */
    public WeakReference<MaxAd> lastShownAd = null;

    public RewardedAdAdapter(@NonNull MediationParams params) {
        super(params);
        initAdapterFactory();
        rewardedListener = (MaxRewardedAdListener) params.getAdListener();
        initialize();
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void setupListeners() {}

    @Override
    public void attachCallbacks() {}

    /**
     * Replays a hide for the last displayed ad, but only if one was displayed since the last reset
     * and has not been collected. adListener3 still ignores it if a hide was already handled.
     */
    public final void dispatchStoredAdHidden() {
        if (displayed.get() && lastShownAd != null && lastShownAd.get() != null) {
            adListener3.onAdHidden(lastShownAd.get());
        }
    }

    public final void attachRevenueListenerNow() {
        // revenueAttached is set before the class check, so even when MaxRewardedAdImpl is absent
        // or cannot be extracted, no later attempt is made.
        if (!revenueAttached.get() && adRef != null && adRef.get() != null) {
            revenueAttached.set(true);
            if (ClassAvailability.isClassAvailable("com.applovin.impl.mediation.ads.MaxRewardedAdImpl")) {
                MaxRewardedAdImpl rewardedImpl = ReflectionHelper.extract(MaxRewardedAdImpl.class,
                        adRef.get(), 0);
                if (rewardedImpl != null) {
                    // Keep the publisher's revenue listener so it can still be notified
                    revenueListener = FieldAccessor.readField(rewardedImpl,
                            "revenueListener",
                            2,
                            MaxAdRevenueListener.class);
                    // Both the wrapper ad and its implementation get revenueAdListener, so revenue
                    // is first posted as ON_REVENUE_EXTRACTED and then passed to the saved
                    // listener.
                    adRef.get().setRevenueListener(revenueAdListener);
                    rewardedImpl.setRevenueListener(revenueAdListener);
                }
            }
        }
    }

    /**
     * Looks up the APPLOVIN rewarded AdLoaderFactory on the default AdapterManager; onDismiss2
     * repeats the lookup after each dismissal.
     */
    public final void initAdapterFactory() {
        adapterFactory = (AdLoaderFactory) AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void reset() {
        super.reset();
        if (adRef != null && adRef.get() != null) {
            // Puts the publisher's revenue listener back on the ad. For that reason onAdLoaded has
            // to reattach revenueAdListener after calling reset.
            adRef.get().setRevenueListener(revenueListener);
        }
        // Clearing both flags lets the next displayed ad be hidden exactly once.
        hiddenHandled.set(false);
        displayed.set(false);
        if (lastShownAd != null) {
            lastShownAd.clear();
        }
        lastShownAd = null;
    }

    /**
     * Callback for both force-close events; it returns Unit.INSTANCE so it fits the function type
     * the event entries take.
     */
    public final Unit reportAdEvent(@Nullable Object event) {
        MaxAdHelper.INSTANCE.injectEnumState(adRef.get(), 0);
        return Unit.INSTANCE;
    }

    @Override
    public void onDismiss2() {
        super.onDismiss2();
        initAdapterFactory();
    }

    @Override
    public void registerBlockingListener() {
        // Both force-close cases, time limit and click threshold, run reportAdEvent on the ad
        // before the close.
        actions.add(new EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, this::reportAdEvent));
        actions.add(new EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, this::reportAdEvent));
    }

    @Nullable
    @Override
    public Object getState() {
        // Returns the internal listener object, not the publisher's.
        return adListener3;
    }

    @NonNull
    public MediatorExtraData createAdWrapper(@NonNull MaxRewardedAd ad, String bid, Object adData) {
        // Side effect: stores the ad's unit id in the inherited adUnitId field. bid and adData are
        // unused.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.REWARDED, adUnitId);
    }

    public final MaxRewardedAdListener adListener3 = new MaxRewardedAdListener() {

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {
            // Order matters. The takeover first stores the publisher's revenue listener, reset
            // then puts that listener back and clears the per-ad flags, and the check below
            // reattaches revenueAdListener.
            attachRevenueListenerNow();
            reset();
            if (revenueAttached.get() && adRef != null && adRef.get() != null) {
                adRef.get().setRevenueListener(revenueAdListener);
            }

            // handleLoadedAd runs wrapped in SafeTask. Its result goes to dispatchLoaded, which
            // ignores it and posts the publisher's onAdLoaded.
            TaskExecutor.getInstance().execute(new SafeTask(() -> handleLoadedAd(ad)),
                    result -> dispatchLoaded(ad, result));
        }

        private void dispatchLoaded(MaxAd ad, Object adData) {
            ClassAvailability.post(() -> dispatchLoadedListener(ad));
        }

        private void dispatchLoadedListener(MaxAd ad) {
            if (rewardedListener != null) {
                rewardedListener.onAdLoaded(ad);
                // onLoaded runs only when a publisher listener exists.
                onLoaded();
            }
        }

        private void handleLoadedAd(MaxAd ad) {
            // With no ad reference, no metadata is built and adapter is left unchanged.
            if (adRef == null || adRef.get() == null) {
                return;
            }

            MediatorExtraData adInfo2 = createAdWrapper(adRef.get(), null, null);
            adInfo2.setBidData(ad.getCreativeId());
            adInfo2.setBidId(ad.getNetworkPlacement());
            adInfo2.setResponseData(MaxAdHelper.INSTANCE.getCredentials(ad));
            adInfo2.setJsonData(MaxAdHelper.INSTANCE.toJson(ad));

            String adapterClassName = "";
            // With bidding set, the bundle's adapter_class entry is used. If that entry is
            // missing, getString returns null and the ad's own adapter class name is used instead.
            if (bidding != null) {
                if (adInfo2.getBundle() != null) {
                    adapterClassName = adInfo2.getBundle().getString("adapter_class");
                }
                if (adapterClassName == null) {
                    adapterClassName = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                }
            } else {
                adapterClassName = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
            }

            runLoadChain(ad, adInfo2, adapterClassName);

            // When checkAdapter returns false for REWARDED, adapter becomes the loader's callback
            // and is told the ad loaded, using the loader's view.
            if (!checkAdapter(loader, AdFormat.REWARDED)) {
                adapter = loader.getCallback();
                if (adapter != null) {
                    adapter.onAdLoaded(loader.getAdView());
                }
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            if (rewardedListener != null) {
                rewardedListener.onAdLoadFailed(s, maxError);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayFailed(ad, maxError);
            }
            // onCleared runs whether or not a publisher listener exists.
            onCleared();
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {
            // Remembered so that a later block can replay this ad's hide through
            // dispatchStoredAdHidden.
            lastShownAd = new WeakReference<>(ad);
            displayed.set(true);
            if (manager != null) {
                manager.markStopped();
            }

            // notifyInterceptor reads adapter's params, so it must stay inside this null check.
            if (adapter != null) {
                notifyInterceptor(ad);
                adapter.onAdShown(adRef.get());
            }
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayed(ad);
                onShown();
            }
        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Only handle the first hide after the ad was displayed
            if (!displayed.get() || hiddenHandled.get()) return;
            hiddenHandled.set(true);

            // adapter is closed and stopped at once; only the publisher's hide waits for the
            // listed events.
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            // Once these four events are processed, the callback schedules the publisher's hide
            // for the ad captured here.
            dispatcher.syncEventProcessing(new AdLifecycleEvent[]{
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdLifecycleEvent.ON_AD_BLOCKED,
                    AdLifecycleEvent.ON_AD_CLOSED
            }, () -> dispatchHiddenDelayed(ad));
        }

        private Unit dispatchHiddenDelayed(MaxAd ad) {
            ClassAvailability.postDelayed(() -> dispatchHidden(ad), getRewardDelayMillis());
            return Unit.INSTANCE;
        }

        private void dispatchHidden(MaxAd ad) {
            if (rewardedListener != null) {
                rewardedListener.onAdHidden(ad);
                onDismissed();
            }
        }

        // 1000 ms (TimeUnit turns 1 s into 1000) when isLoadedOrBlocked() is true, otherwise 0, in
        // which case the hide is posted without a delay.
        public final long getRewardDelayMillis() {
            return isLoadedOrBlocked()
                    ? TimeUnit.SECONDS.toMillis(1)
                    : 0;
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {
            long now = System.currentTimeMillis();
            // Ignore clicks that come within 200 ms of the previous one
            if (now - lastClickTime >= 200) {
                lastClickTime = now;
                if (adapter != null) adapter.onAdClicked();
                if (rewardedListener != null) rewardedListener.onAdClicked(ad);
            }
        }

        @Override
        public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward maxReward) {
            // tryShow decides whether the reward reaches the publisher; it runs even when there is
            // no publisher listener.
            if (tryShow(ad) && rewardedListener != null)
                rewardedListener.onUserRewarded(ad, maxReward);
        }

        // Builds the reward interceptor from adapter's event bus and scope, the loader factory,
        // and weak references to the ad and the publisher listener, then stores it in adHolder.
        // adapter must be non-null.
        public final void notifyInterceptor(MaxAd ad) {
            adHolder = MediationRewardInterceptor.Companion.create(
                    new MediationRewardInterceptorParams<>(
                            new WeakReference<>(ad),
                            adapter.getAdNetworkParams().getEventBus(),
                            adapter.getAdNetworkParams().getScope(),
                            adapterFactory,
                            new WeakReference<>(rewardedListener)
                    )
            );
        }

    };

    public final MaxAdRevenueListener revenueAdListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(@NonNull MaxAd ad) {
            // Revenue is posted as JSON when a dispatcher exists, then handed to the saved
            // publisher listener if one was found.
            if (dispatcher != null)
                dispatcher.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED,
                        MaxAdHelper.INSTANCE.toJson(ad));
            if (revenueListener != null)
                revenueListener.onAdRevenuePaid(ad);
        }
    };

    @Override
    public Unit onAdBlocked(@Nullable AdBlockReason[] adBlockReasons) {
        // After the base handling, and only when the MaxRewardedAdapterListener class is
        // available, the mediation adapter's listener is pulled from the ad by reflection and told
        // the ad was hidden. The stored hide is then replayed to adListener3.
        super.onAdBlocked(adBlockReasons);
        if (ClassAvailability.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")) {
            MaxRewardedAdapterListener mediationListener = ReflectionHelper.extract(
                    ReflectionId.APPLOVIN_REWARDED_ADAPTER_LISTENER,
                    MaxRewardedAdapterListener.class,
                    adRef.get(), 4);
            if (mediationListener != null)
                mediationListener.onRewardedAdHidden();
            dispatchStoredAdHidden();
        }
        return Unit.INSTANCE;
    }
}
