/*
 * Wraps a Google Ad Manager banner view so the SDK sees its events. setupListeners saves the app's
 * own AdListener, attachCallbacks installs listener in its place, and each event is then passed on
 * to the saved one. On load, onDisplay builds MediatorExtraData from the view, and a background
 * task applies the response credentials and runs the load chain. Only after that task does the app
 * receive onAdLoaded, through a posted call. release puts the app's listener back on the view.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import kotlin.Unit;

public class GamBannerAdapter extends AdWrapperBase<AdManagerAdView> {

    /**
     * The app's listener, captured in setupListeners; it stays null if the view had none.
     */
    public AdListener externalListener = null;

    public RevenueEventListener paidEventHelper = null;

    public GamBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initialize();
    }

    private void notifyAdLoaded() {
        if (externalListener != null) {
            externalListener.onAdLoaded();
            // onLoaded is recorded only when there was an app listener to notify.
            onLoaded();
        }
    }

    private OnPaidEventListener getPaidEventListener() {
        // The revenue helper reads the view's current paid-event listener through this getter.
        return adRef.get().getOnPaidEventListener();
    }

    @Override
    public void registerBlockingListener() {
    }

    @Override
    public void setupListeners() {
        externalListener = adRef.get().getAdListener();
    }

    @Override
    public void attachCallbacks() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(listener);
        }
    }

    public final AdListener listener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (externalListener != null) {
                externalListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing and opening are not handled inline but deferred through
            // ClassAvailability.post.
            ClassAvailability.post(this::handleClosed);
        }

        @Override
        public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (externalListener != null) {
                externalListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (externalListener != null) {
                externalListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // State is reset before the data path starts. The app's onAdLoaded is not called here
            // but later, from onBannerReady.
            reset();
            onDisplay(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            ClassAvailability.post(this::handleOpened);
        }

        /**
         * Private helper functions
         */

        private void handleClosed() {
            // The ad adapter is stopped before the app hears onAdClosed.
            reset();
            if (adapter != null) {
                adapter.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdClosed();
                onDismissed();
            }
        }

        private void handleOpened() {
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdOpened();
                onShown();
            }
        }

    };

    @Nullable
    @Override
    public Object getState() {
        return listener;
    }

    @Override
    public void onDisplay(@Nullable Object adObject) {
        if (manager != null) {
            manager.reset();
        }
        // If the view has been collected, the app still gets onAdLoaded right away, and no data is
        // gathered.
        if (adRef.get() == null) {
            if (externalListener != null) {
                externalListener.onAdLoaded();
            }
            return;
        }
        createPaidEventHelper();
        String rqIdAdNetwork;
        // The network name is the mediation adapter class name from the response info, or GAM's
        // own name when there is no response info.
        if (adRef.get().getResponseInfo() != null) {
            rqIdAdNetwork = adRef.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            rqIdAdNetwork = AdSdk.GAM.getName();
        }
        MediatorExtraData data = createAdData(adRef.get(), null, null);
        // A 320 by 50 view, for example, is recorded as AdFormatInfo(BANNER, 320, 50).
        if (adRef.get().getAdSize() != null) {
            data.setAdSize(new AdFormatInfo(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }
        String rqIdAdNetworkFinal = rqIdAdNetwork;
        // applyAdResponse runs as a SafeTask on the TaskExecutor, and onBannerReady then posts
        // notifyAdLoaded.
        TaskExecutor.getInstance().execute(new SafeTask(() -> applyAdResponse(data, rqIdAdNetworkFinal)), this::onBannerReady);
    }

    private void onBannerReady(Object ignored) {
        ClassAvailability.post(() -> notifyAdLoaded());
    }

    private void applyAdResponse(MediatorExtraData data, String rqIdAdNetworkFinal) {
        if (adRef != null && adRef.get() != null) {
            AdMobResponseUtils.applyWinningCredentials(adRef.get().getResponseInfo(), data);
            AdMobResponseUtils.applyBiddingWin(adRef.get(), data, rqIdAdNetworkFinal);
            runLoadChain(adRef.get(), data, rqIdAdNetworkFinal);
            // Only when checkAdapter returns false does the loader's callback become the adapter.
            // That adapter then gets the loaded view, and the revenue helper is marked as created.
            if (!checkAdapter(loader, AdFormat.BANNER)) {
                adapter = loader.getCallback();
                if (adapter != null) {
                    adapter.onAdLoaded(loader.getAdView());
                    if (paidEventHelper != null) {
                        paidEventHelper.setCreated(true);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // A local copy is released, and then the field is set to null so the helper is not used
        // again.
        RevenueEventListener helper = paidEventHelper;
        if (helper != null) {
            helper.release();
            paidEventHelper = null;
        }
        if (adRef != null && adRef.get() != null) {
            // The app's own listener is restored before the base class releases its state.
            adRef.get().setAdListener(externalListener);
        }
        super.release();
    }

    @NonNull
    public MediatorExtraData createAdData(AdManagerAdView ad, String auctionId, Object ignored) {
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.GAM, ad, AdFormat.BANNER, adUnitId);
    }

    public final void createPaidEventHelper() {
        // At most one helper is made per wrapper; later calls return at once.
        if (paidEventHelper != null) return;
        // The helper gets a getter and a setter for the view's paid-event listener, so it can read
        // the app's listener and install its own.
        paidEventHelper = new RevenueEventListener(
                this::getPaidEventListener,
                valueEventListener -> setPaidEventListener((OnPaidEventListener) valueEventListener),
                scope,
                dispatcher,
                new AdNetworkAndRevenueSyncer(scope, dispatcher)
        );
    }

    private Unit setPaidEventListener(OnPaidEventListener paidEventListener) {
        adRef.get().setOnPaidEventListener(paidEventListener);
        return Unit.INSTANCE;
    }

}
