/*
 * getAdResult drives one pass. buildAdJson runs the subclass's onAdReady to pick a session and
 * adapter, extracts the ad data and sets up a WebAdPresenter. evaluateBlocks then merges rule hits
 * from the ad view data and from the JSON into one set and turns them into a verdict. Items whose
 * action is block or report are sent through the presenter, and the outcome goes to the event
 * tracker and the LTV flow. lastResult keeps the merged verdict for getLoadResult.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for verifying a native ad. It builds the ad JSON, evaluates block rules, reports the
 * outcome, then releases its state in release().
 */
public abstract class NativeAdapterBase<T> implements AdLifecycleHandler {

    public final AdAnalysisHandler eventTracker;
    public final AdFormat adFormat;
    /**
     * Event bus on the shared coroutine scope. It is registered with the LTV flow in buildAdJson
     * and unregistered and released in release().
     */
    public final EventBus adState;

    public T adObject;
    public AdAdapter2 adWrapper;
    public AdSessionBase adSession;
    public AdDataExtractor blockSettings;
    /**
     * Evaluated twice per pass, once on ad view data and once on the ad JSON. release() nulls it.
     */
    public RuleSet reasonCache;
    public AdResult lastResult;

    public AHListener appListener;
    public WebAdPresenter<T> verifier;

    public InAppBidding inAppBidding;
    public String adUnitId;
    public LtvAdFlow ltvFlow;

    public DataEnricher listener;
    /**
     * When set, the presenter is built with its boolean flag true. release() releases and nulls
     * it.
     */
    public AdEventListener dataSource;

    public NativeAdapterBase(@NonNull MediationParams params, @Nullable DataEnricher listener) {
        this.adFormat = params.getAdFormat();
        this.adObject = (T) params.getAdObject();
        this.eventTracker = new AdAnalysisHandler();
        this.appListener = params.getPublisherEvents();
        this.reasonCache = new RuleSet();
        this.lastResult = new AdResult(AdStateResult.UNKNOWN);
        this.listener = listener;
        this.inAppBidding = params.getInAppBidding();
        this.adUnitId = params.getMediationUnitId();
        this.adState = new EventBus(CoroutineScopes.INSTANCE.getScope());
        this.ltvFlow = new LtvAdFlow();
        // Each construction puts SUCCESS_INIT under AdFormat.NATIVE in the registry's
        // getInterstitialAds map, so repeated puts overwrite the same key.
        AdUnitRegistry.INSTANCE.getInterstitialAds().put(AdFormat.NATIVE, IntegrationStatus.SUCCESS_INIT);
    }

    public abstract void onAdReady(@NonNull T data);

    public abstract AdParams createAdUnit(@NonNull T data, @Nullable JSONObject config);

    /**
     * Subclasses call this after requesting a session. This default checks only for null and
     * ignores the sdk name.
     */
    public boolean isSessionMissing(@Nullable AdSessionBase session, @Nullable String sdk) {
        return session == null;
    }

    public void onViewAttached(@Nullable Object callback) {

    }

    @NonNull
    @Override
    public AdResult getLoadResult() {
        return lastResult;
    }

    @Override
    public AdResult getAdResult() {
        // lastResult goes back to UNKNOWN on every call, and an exception is logged and leaves the
        // result UNKNOWN. release() always runs afterwards and clears adObject and the session, so an
        // instance serves one evaluation.
        lastResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        try {
            // Must run before evaluateBlocks, since it sets adSession, adWrapper and verifier,
            // which evaluation reads.
            JSONObject json = buildAdJson();
            result = evaluateBlocks(json);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        release();
        return result;
    }

    @Override
    public void onDismiss2() {
        adWrapper.onStop();
        if (verifier != null) {
            verifier.stop();
        }
    }

    /**
     * AdLifecycleHandler's destroy: the session, and with it its adapter, is released (as
     * AdWrapperBase destroys its adapter).
     */
    @Override
    public void destroy() {
        releaseSession();
        // The verdict stays readable (getLoadResult) after release() has released the evaluation.
        lastResult.releaseResources();
    }

    public final void releaseSession() {
        if (adSession != null) {
            // Nulling the session after releasing it keeps a repeated call, from release() or
            // destroy(), from releasing it twice.
            adSession.release();
            adSession = null;
        }
    }

    @NonNull
    public JSONObject buildAdJson() {
        // The LTV flow is created and bound to adState before onAdReady picks the session and
        // adapter. The adapter is told the ad loaded before its extractor is used for extraction.
        ltvFlow.create(() -> Unit.INSTANCE);
        ltvFlow.registerParamsForNativeAds(adState);
        onAdReady(adObject);
        adWrapper.onAdLoaded(adObject);
        ltvFlow.onAdLoaded(null);

        // This JSON is both the return value and the input for the metadata and the presenter.
        JSONObject processed = blockSettings.extractAdData(adObject, adWrapper.getExtractor());
        AdParams params = buildAdMetadata(adObject, processed);

        // If onAdReady left adSession null, this line throws and getAdResult returns UNKNOWN.
        verifier = new WebAdPresenter<>(params, adWrapper, listener, adFormat, adObject,
                adState, dataSource != null, false, adSession.getParams().getMediatorExtraData().getJsonData());
        verifier.bind(adUnitId, adWrapper, adWrapper.getAdFormatType(), listener);

        // Header-bidding properties are set only when the adapter has an extractor.
        if (adWrapper.getExtractor() != null) {
            verifier.setHeaderBiddingProperties(adWrapper.getExtractor().getAdViewData());
        }

        verifier.handleAdResult(adObject, processed);

        return processed;
    }

    public final AdResult evaluateBlocks(JSONObject json) throws JSONException {
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        // The first rule pass runs on data from the session's ad view. The second, in
        // collectBlockReasons, runs on a copy of the ad JSON, and its hits are added into the
        // first set.
        JSONObject baseInfo = blockSettings.extractAdViewData(adSession.getAdView());
        Set<BlockItem> reasons = reasonCache.evaluate(baseInfo);
        Set<BlockItem> jsonReasons = collectBlockReasons(adObject, json);
        reasons.addAll(jsonReasons);

        // No rule hit: the verdict is VERIFIED, it is merged into lastResult, and load success is
        // reported.
        if (reasons.isEmpty()) {
            result.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            lastResult.merge(result);
            AdSdk btaValue = adWrapper.getAdSdk();
            eventTracker.onAdLoadSuccess(adObject, AdFormat.NATIVE, btaValue, adUnitId, appListener);
            return result;
        }

        Set<AdBlockReason> blockingReasons = new HashSet<>();
        Set<AdBlockReason> reportingReasons = new HashSet<>();
        String userDefApp = null;
        String userDefUrl = null;

        // Each item may raise the state and always adds its reason. Only BLOCK_AND_SEND and
        // REPORT_AND_SEND items are sent. Example: a block item with blocker "x" and a report item
        // with blocker "y" give blocking {x's reason} and reporting {y's reason}. userDefApp is
        // taken from whichever item the set yields first.
        for (BlockItem reason : reasons) {
            result.changeAdStateIfNeeded(reason.getStateResult());
            result.blockReasons.add(reason.getBlockReason());
            BlockAction action = reason.getActionFor(false);
            switch (action) {
                case BLOCK_AND_SEND:
                    blockingReasons.add(reason.getBlockReason());
                    if (TextUtils.isEmpty(userDefApp)) {
                        userDefApp = reason.getBlockerName();
                    }
                    if (TextUtils.isEmpty(userDefUrl)) {
                        userDefUrl = reason.getBlockedUrl();
                    }
                    // The first flag is true for block items and false for report items.
                    verifier.sendAd(adObject, json, reason, true, false);
                    break;
                case REPORT_AND_SEND:
                    reportingReasons.add(reason.getBlockReason());
                    if (TextUtils.isEmpty(userDefApp)) {
                        userDefApp = reason.getBlockerName();
                    }
                    if (TextUtils.isEmpty(userDefUrl)) {
                        userDefUrl = reason.getBlockedUrl();
                    }
                    verifier.sendAd(adObject, json, reason, false, false);
                    break;
                default:
                    break;
            }
        }

        // Any blocking reason goes to the LTV flow. With only report items, or none sent, the ad
        // still counts as a load success. The tracker's onAdBlocked is called either way, possibly
        // with empty sets.
        if (!blockingReasons.isEmpty()) {
            ltvFlow.onAdBlocked(blockingReasons.toArray(new AdBlockReason[0]));
        } else {
            eventTracker.onAdLoadSuccess(adObject, AdFormat.NATIVE, adWrapper.getAdSdk(), adUnitId, appListener);
        }

        eventTracker.onAdBlocked(adObject,
                adFormat, adWrapper.getAdSdk(), adWrapper.getAdId(adObject), adWrapper.getAdUnitId(),
                appListener, blockingReasons, reportingReasons, userDefApp, userDefUrl);

        // The first non-empty blocker name and URL among block or report items, or null if there
        // were none.
        result.userDefineApp = userDefApp;
        result.userDefineDomain = userDefUrl;
        lastResult.merge(result);
        return result;
    }

    @Override
    public void release() {
        // Releases each helper that is present and drops the ad and collaborators. adWrapper and
        // verifier are released but stay assigned.
        if (verifier != null) {
            verifier.release();
        }

        if (adWrapper != null) {
            adWrapper.release();
        }

        if (ltvFlow != null) {
            ltvFlow.unregisterParamsForNativeAds(adState);
            ltvFlow.releaseResources();
        }

        adObject = null;
        inAppBidding = null;
        reasonCache = null;
        appListener = null;
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        listener = null;
        blockSettings = null;
        releaseSession();
        if (adState != null) {
            adState.releaseResources();
        }
    }

    @Override
    public void onDisplay(@Nullable Object adRef) {
        if (verifier != null) {
            verifier.onImpression();
        }
    }

    @NonNull
    public final AdParams buildAdMetadata(@NonNull T data, @Nullable JSONObject config) {
        // The subclass builds the base params. The native type, the format and the adapter's unit
        // id are then set over them, with that id used as both placement and ad unit id.
        AdParams metadata = createAdUnit(data, config);
        metadata.setAdType(AdFormat.NATIVE);
        metadata.setAdFormat(adFormat);
        metadata.setPlacementId(adWrapper.getAdUnitId());
        metadata.setAdUnitId(adWrapper.getAdUnitId());
        return metadata;
    }

    @NonNull
    public final Set<BlockItem> collectBlockReasons(@NonNull T data, @Nullable JSONObject config) {
        // A null JSON gives an empty set. The rules see a separate copy parsed from the text, not
        // the caller's object, and a parse failure also gives an empty set.
        if (config == null) {
            return new HashSet<>();
        }
        try {
            return reasonCache.evaluate(new JSONObject(config.toString()));
        } catch (JSONException e) {
            return new HashSet<>();
        }
    }

    @Override
    public void cleanup() {

    }

    @NonNull
    public AdNetworkParams createNetworkParams(@NonNull Object ad, @NonNull MediatorExtraData info,
                                               @NonNull String adNetworkKey) {
        // Every session request carries this instance's tracker, event bus, publisher listener and
        // bidding state, plus the network key.
        AdNetworkParams params = new AdNetworkParams(eventTracker, info, ad, adState, appListener, inAppBidding);
        params.setAdNetworkKey(adNetworkKey);
        return params;
    }

    /**
     * Each attempt releases the previous session, asks the router for a new one, and stops unless
     * resolveAdData reports a pending redirect. On a redirect, the sdk type is reset to NONE and
     * the redirect's adapter name becomes the next key. Example: the chain a, then b, then c with
     * no further redirect creates three sessions and keeps c's.
     */
    public void loadWithRetries(Object adObj, MediatorExtraData info, String initialNetworkKey) {
        String networkKey = initialNetworkKey;
        AdLoadState redirectData = null;
        // Follow redirects to another network at most five times
        for (int attemptIdx = 0; attemptIdx < 5; attemptIdx++) {
            releaseSession();
            AdNetworkParams netParams = createNetworkParams(adObj, info, networkKey);
            // Redirect data from the previous attempt goes to the next one. It is null on the
            // first attempt.
            netParams.setAdLifecycle(redirectData);
            adSession = AdNetworkRouter.INSTANCE.createHandler(netParams);
            redirectData = AdParamsKt.resolveAdData(adSession);
            if (redirectData == null || !redirectData.consumePending()) break;
            info.setSdkType(AdSdk.NONE);
            networkKey = redirectData.getAdapterName();
        }
    }

    @Override
    public String getAdUnitId() {
        return null;
    }
}
