/*
 * Wraps one mediated ad object and drives its lifecycle through an event bus. The constructor
 * keeps the ad weakly and records its format in the interstitial registry as SUCCESS_INIT. It also
 * builds a dispatcher on the default coroutine scope. Subclasses call initialize, and
 * registerActions pushes their blocking listener plus the block action into that dispatcher. reset
 * tears down adapter, manager state, loader, holder and actions, then registers the actions again.
 * release does the same teardown, drops listener, bidding and manager, and cancels the scope.
 * runLoadChain builds the loader that checkAdapter and subclasses then read.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

/**
 * Common lifecycle for a mediated ad: holds the ad weakly, runs the event bus actions, and
 * releases adapter, loader and holder on reset or release.
 */
public abstract class AdWrapperBase<T> implements AdLifecycleHandler {

	/**
	 * Also set when a block report carries no experience reason (see onAdBlocked);
	 * releaseResources sets both flags back to false.
	 */
	public final AtomicBoolean loaded = new AtomicBoolean(false);
	public final AtomicBoolean blocked = new AtomicBoolean(false);
	/**
	 * Given to the EventBus in the constructor; release cancels it and then sets it to null.
	 */
	public CoroutineScope scope = CoroutineScopes.INSTANCE.getDefaultScope();
	public AdAnalysisHandler manager = new AdAnalysisHandler();
	/**
	 * Filled by registerBlockingListener and addBlockAction, handed to the dispatcher in
	 * registerActions, and emptied by clearActions, so a reset does not register the same actions
	 * twice.
	 */
	public final List<EventBusParams<?>> actions;
	public AdEventListener2 adapter;
	public AdSessionBase loader;
	public String adUnitId;
	public EventBus dispatcher;
	public WeakReference<T> adRef;
	public final AdFormat adFormat;
	public AHListener adListener;
	public InAppBidding bidding;
	public AdState<?, ?> adHolder;

	public AdWrapperBase(@NonNull MediationParams fields) {
		this.adListener = fields.getPublisherEvents();
		// Unchecked cast; the ad is only held weakly, so adRef.get() can later return null.
		this.adRef = new WeakReference<>((T) fields.getAdObject());
		this.adFormat = fields.getAdFormat();
		this.actions = new ArrayList<>();
		this.dispatcher = new EventBus(scope);
		this.bidding = fields.getInAppBidding();

		if (adFormat != null) {
			// Keyed by format, so a second wrapper of the same format overwrites the entry with
			// the same value.
			AdUnitRegistry.INSTANCE.getInterstitialAds().put(adFormat, IntegrationStatus.SUCCESS_INIT);
		}
	}

	public void initialize() {
		setupListeners();
		attachCallbacks();
	}

	public abstract void setupListeners();

	/**
	 * The subclass listener and the block action are collected first, then registered with the
	 * dispatcher in one call.
	 */
	public void registerActions() {
		registerBlockingListener();
		addBlockAction();
		dispatcher.registerAll(actions);
	}

	public void reset() {
		releaseResources();
		// releaseResources ends with clearActions, so registration starts from an empty list.
		registerActions();
	}

	/**
	 * The manager is destroyed but kept, unlike adapter, loader and holder, which are released and
	 * nulled; actions are removed from the dispatcher last.
	 */
	public final void releaseResources() {
		this.loaded.set(false);
		this.blocked.set(false);
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (manager != null) {
			manager.destroy();
		}
		releaseLoader();
		if (adHolder != null) {
			adHolder.cleanup();
			adHolder = null;
		}
		clearActions();
	}

	public final void clearActions() {
		if (dispatcher != null) {
			dispatcher.unregisterAll(actions);
			dispatcher.releaseResources();
			actions.clear();
		}
	}

	public abstract void attachCallbacks();

	/**
	 * Returns Unit because it runs as the event bus action added by addBlockAction; reasons with
	 * an experience block mark the ad blocked, any other report marks it loaded.
	 */
	public Unit onAdBlocked(@Nullable AdBlockReason[] reason) {
		if (AdBlockReasonChecker.INSTANCE.hasExperienceBlockReason(reason)) {
			this.blocked.set(true);
		} else {
			this.loaded.set(true);
		}
		return Unit.INSTANCE;
	}

	@Override
	public void onDisplay(@Nullable Object ad) {
	}

	@Override
	@NonNull
	public AdResult getLoadResult() {
		// Gives UNKNOWN until trackAdLoad sets an adapter, and again after releaseResources nulls
		// it.
		if (adapter != null) {
			return adapter.getAdResult();
		}
		return new AdResult(AdStateResult.UNKNOWN);
	}

	@Override
	public AdResult getAdResult() {
		return new AdResult(AdStateResult.UNKNOWN);
	}

	@Override
	public void cleanup() {
		if (adapter != null) {
			adapter.releaseFeatures();
		}
	}

	@Override
	public String getAdUnitId() {
		return adUnitId;
	}

	@Override
	public void onDismiss2() {
		attachCallbacks();
		if (adapter != null) {
			adapter.onStop();
		}
	}

	@Override
	public Object getAdData() {
		return getState();
	}

	public abstract void registerBlockingListener();

	@Nullable
	public abstract Object getState();

	public final void releaseLoader() {
		if (loader != null) {
			loader.release();
			loader = null;
		}
	}

	public final void addBlockAction() {
		actions.add(new EventBusParams<>(AdLifecycleEvent.ON_AD_BLOCKED, o -> onAdBlocked((AdBlockReason[]) o)));
	}

	@NonNull
	@Override
	public String toString() {
		return "MH{" +
				"adFormat=" + adFormat +
				", ANH=" + adapter +
				'}';
	}

	public boolean isLoaded() {
		return loaded.get();
	}

	public boolean isBlocked() {
		return blocked.get();
	}

	public boolean isLoadedOrBlocked() {
		return isLoaded() || isBlocked();
	}

	/**
	 * True only when an interceptor exists and its reward callback has already fired.
	 */
	public boolean hasAdHolder() {
		return adHolder != null && adHolder.isRewardCallbackCalled();
	}

	@Override
	public void destroy() {
		if(adapter != null) {
			adapter.destroy();
		}
	}

	@NonNull
	public AdNetworkParams createBlockResult(@NonNull Object ad, @NonNull MediatorExtraData adInfo, @NonNull String key) {
		// Bundles the shared manager, dispatcher, listener and bidding with the ad so the router
		// can build a handler; key names the adapter to route to.
		AdNetworkParams data = new AdNetworkParams(manager, adInfo, ad, this.dispatcher, adListener, bidding);
		data.setAdNetworkKey(key);
		return data;
	}

	public final void releaseHolder(Object exception) {
		if (adHolder != null) {
			adHolder.releaseIfPending();
		}
	}

	@Override
	public void release() {
		releaseResources();
		adListener = null;
		if (adRef != null) {
			adRef.clear();
		}
		bidding = null;
		manager = null;
		CoroutineScopes.INSTANCE.cancelScope(scope);
		scope = null;
	}

	public boolean tryShow(Object exception) {
		// The holder is asked to release a pending state, and true is returned, only when the ad
		// is neither loaded nor has a fired reward callback.
		if (!isLoaded() && !hasAdHolder()) {
			releaseHolder(exception);
			return true;
		}
		return false;
	}

	public boolean checkAdapter(@Nullable AdSessionBase loader, @NonNull AdFormat adType) {
		// A missing loader is reported as not verified with AdSdk.NONE and
		// AD_NETWORK_NOT_SUPPORTED; callers treat true as "do not use the loader".
		if (loader == null) {
			manager.onAdNotVerified(adRef.get(), adType, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, adListener);
			return true;
		}
		return false;
	}

	public void runLoadChain(Object realAd, MediatorExtraData adInfo, String finalAdapterClassName) {
		// Follows at most five adapter redirects
		AdLoadState redirect = null;
		// Each hop releases the previous loader, builds fresh params carrying the previous
		// redirect state, and asks the router for a handler. The loop continues only when
		// resolveAdData yields a state whose consumePending returns true; the SDK type is then
		// cleared to NONE and the next key comes from that state. Example: a handler for A that
		// redirects to B gives hop 2 with key B, and if B has nothing pending the loop stops with
		// B's loader kept. After hop 5 the loader is kept even if it still redirects.
		for (int hops = 1; hops <= 5; hops++) {
			releaseLoader();
			AdNetworkParams data = createBlockResult(realAd, adInfo, finalAdapterClassName);
			data.setAdLifecycle(redirect);
			loader = AdNetworkRouter.INSTANCE.createHandler(data);
			redirect = AdParamsKt.resolveAdData(loader);
			if (redirect == null || !redirect.consumePending()) {
				break;
			}
			adInfo.setSdkType(AdSdk.NONE);
			finalAdapterClassName = redirect.getAdapterName();
		}
	}

	/**
	 * Empty hooks that subclasses call after forwarding load, show, dismiss and clear events to
	 * the publisher.
	 */
	public void onLoaded() {

	}

	public void onShown() {

	}

	public void onDismissed() {

	}

	public void onCleared() {
	}
}
