/*
 * Sits between an AppLovin MAX banner view and the publisher's listener. It keeps the publisher's
 * MaxAdViewAdListener and installs internalListener on the view, which passes every callback on to
 * that listener and reports lifecycle events. On load it hooks revenue once and builds mediator
 * data with the ad size. It then runs reporting in a SafeTask and forwards onAdLoaded on the main
 * thread. internalRevenueListener posts revenue JSON and then calls the publisher's revenue
 * listener, and release puts the publisher's listeners back.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxBannerAdapter extends AdWrapperBase<MaxAdView> {

    @Nullable
    public MaxAdViewAdListener adListener2;
    @Nullable
    public MaxAdRevenueListener userRevenueListener;
    /**
     * Makes the revenue hook run once; a second capture would read internalRevenueListener back
     * from the implementation and make it call itself.
     */
    public final AtomicBoolean revenueHooked = new AtomicBoolean(false);

    public MaxBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // A listener from the mediation params takes priority; setupListeners only reads the
        // view's current listener when this is still null.
        if (mediationParams.getAdListener() instanceof MaxAdViewAdListener) {
            adListener2 = (MaxAdViewAdListener) mediationParams.getAdListener();
        }
        initialize();
    }

    @Override
    public void setupListeners() {
        try {
            if (adListener2 == null) {
                // The view's current listener is read through MaxAdHelper; any exception leaves
                // adListener2 null.
                Object internalListener = MaxAdHelper.INSTANCE.getAdViewListener(adRef.get());
                if (internalListener instanceof MaxAdViewAdListener) {
                    adListener2 = (MaxAdViewAdListener) internalListener;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void registerBlockingListener() {
        // Not implemented
    }

    @Override
    public void attachCallbacks() {
        // internalListener is installed only when there is a publisher listener to forward to.
        if (adListener2 != null) {
            adRef.get().setListener(internalListener);
        }
    }

    public final void attachRevenueListener() {
        // The flag is set before the reflection lookup, so a failed lookup is not retried.
        if (revenueHooked.get() || adRef == null || adRef.get() == null) return;
        revenueHooked.set(true);

        // Keeps the publisher's revenue listener and puts ours on both the view and its implementation
        if (ClassAvailability.isClassAvailable("com.applovin.impl.mediation.ads.MaxAdViewImpl")) {
            // The publisher's revenue listener is read from the implementation before it is
            // overwritten, and ours is set on both the view and the implementation.
            MaxAdViewImpl maxAdViewImpl = (MaxAdViewImpl) ReflectionHelper.extract(
                    MaxAdViewImpl.class,
                    adRef.get(),
                    0
            );

            if (maxAdViewImpl != null) {
                userRevenueListener = FieldAccessor.getFieldValue(
                        maxAdViewImpl, "revenueListener", 1, MaxAdRevenueListener.class);
                adRef.get().setRevenueListener(internalRevenueListener);
                maxAdViewImpl.setRevenueListener(internalRevenueListener);
            }
        }
    }

    @Nullable
    @Override
    public Object getState() {
        return internalListener;
    }

    @NonNull
    public MediatorExtraData createAdWrapper(@NonNull MaxAdView response, String id, Object object) {
        // Also records the view's ad unit id in the adUnitId field, as a side effect.
        adUnitId = response.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, response, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void release() {
        // Puts the publisher's own listeners back on the view before releasing.
        if (adRef != null && adRef.get() != null) {
            // The listener is restored even when adListener2 is null, which leaves the view with
            // none. The revenue listener is restored only if it was hooked, because
            // userRevenueListener is captured only then.
            adRef.get().setListener(adListener2);
            if (revenueHooked.get()) {
                adRef.get().setRevenueListener(userRevenueListener);
            }
        }
        super.release();
    }

    public final MaxAdViewAdListener internalListener = new MaxAdViewAdListener() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            reset();
            if (adRef != null && adRef.get() != null) {

                attachRevenueListener();

                // The ad's size, when MAX reports one, overrides the default banner size in the
                // mediator data.
                MediatorExtraData adInfo2 = createAdWrapper(adRef.get(), null, null);
                if (ad.getSize() != null) {
                    adInfo2.setAdSize(new AdFormatInfo(AdFormat.BANNER, ad.getSize().getWidth(), ad.getSize().getHeight()));
                }
                // Reporting runs inside a SafeTask; the second lambda hands the ad to
                // postAdLoaded, which forwards the load to the publisher on the main thread.
                TaskExecutor.getInstance().execute(
                        new SafeTask(() -> reportLoadedAd(adInfo2, ad)),
                        (v) -> postAdLoaded(ad, v)
                );
            }
        }

        private void reportLoadedAd(MediatorExtraData adInfo2, MaxAd ad) {
            if (adRef != null && adRef.get() != null) {
                adInfo2.setBidData(ad.getCreativeId());
                adInfo2.setBidId(ad.getAdUnitId());
                adInfo2.setResponseData(MaxAdHelper.INSTANCE.getCredentials(ad));
                adInfo2.setJsonData(MaxAdHelper.INSTANCE.toJson(ad));

                String networkName;
                // With bidding, adapter_class is read from the bundle. A missing bundle gives "",
                // which is kept. A bundle without the key gives null, which falls back to the ad's
                // adapter class name.
                if (bidding != null) {
                    if (adInfo2.getBundle() != null) {
                        networkName = adInfo2.getBundle().getString("adapter_class");
                    } else {
                        networkName = "";
                    }
                    networkName = (networkName == null) ? MaxAdHelper.INSTANCE.getAdapterClassName(ad) : networkName;
                } else {
                    networkName = MaxAdHelper.INSTANCE.getAdapterClassName(ad);
                }

                runLoadChain(ad, adInfo2, networkName);

                // When checkAdapter returns false, the loader's callback becomes adapter and
                // receives the loader's view; onAdDisplayed later uses the same adapter.
                if (!checkAdapter(loader, AdFormat.BANNER)) {
                    adapter = loader.getCallback();
                    if (adapter != null) {
                        adapter.onAdLoaded(loader.getAdView());
                    }
                }
            }
        }

        private void postAdLoaded(MaxAd ad, Object v) {
            ClassAvailability.runOnMainThread(() -> forwardAdLoaded(ad));
        }

        private void forwardAdLoaded(MaxAd ad) {

            if (adListener2 != null) {
                adListener2.onAdLoaded(ad);
                // onLoaded, like onShown and onDismissed below, is only reported when a publisher
                // listener exists.
                onLoaded();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (adapter != null) {
                adapter.onAdShown(ad);
            }
            if (adListener2 != null) {
                adListener2.onAdDisplayed(ad);
                onShown();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (adListener2 != null) {
                adListener2.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (adListener2 != null) {
                adListener2.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (adListener2 != null) {
                adListener2.onAdDisplayFailed(ad, error);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (adListener2 != null) {
                adListener2.onAdHidden(ad);
                onDismissed();
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            if (adListener2 != null) {
                adListener2.onAdExpanded(ad);
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (adListener2 != null) {
                adListener2.onAdCollapsed(ad);
            }
        }
    };

    public final MaxAdRevenueListener internalRevenueListener = ad -> {
        // The revenue JSON is posted before the publisher's own revenue listener is called.
        if (dispatcher != null) {
            dispatcher.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED,
                    MaxAdHelper.INSTANCE.toJson(ad));
        }
        if (userRevenueListener != null) {
            userRevenueListener.onAdRevenuePaid(ad);
        }
    };
}
