/*
 * Base for mediation-level ad verification. verifyAd and analyzeAd validate the request, build
 * mediator data, and let AdNetworkRouter create an ad-network session. That session's callback
 * becomes adHandler, and the later lifecycle calls (pause, resume, click, close, shown, reload)
 * are forwarded to it. Each new verification, and each analysis that is given a listener, first
 * releases the previous handler and session and re-points the shared AdAnalysisHandler callback.
 * The ad object is held weakly, and destroy tears down the storage, event bus and coroutine scope,
 * leaving those fields null.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

public abstract class MediationAdBase<T> implements AdApi {
    public CoroutineScope scope;
    /**
     * Shared with every session through buildParams. Its callback is replaced by each verifyAd,
     * and by analyzeAd when it is given a listener.
     */
    public AdAnalysisHandler storage;
    public AdEventListener verificationListener;
    public String adUnitId;
    public WeakReference<T> adRef;
    public AdSdk adSdk;
    /**
     * Null until performAnalysis finds a session callback; releaseResources releases it and sets
     * it back to null.
     */
    public AdEventListener2 adHandler;
    public EventBus adEvents;
    public AdSessionBase adSession;

    public AdFormat adFormat;

    public MediationAdBase(@NonNull MediationParams params) {
        // Unchecked cast. The object is kept only weakly, so later reads may see null.
        adRef = new WeakReference<>((T) params.getAdObject());
        adFormat = params.getAdFormat();
        adSdk = params.getMediation();
        adUnitId = params.getMediationUnitId();
        storage = new AdAnalysisHandler();
        scope = CoroutineScopes.INSTANCE.getScope();
        // The event bus runs on the scope obtained just above; destroy releases the bus and
        // cancels the scope.
        adEvents = new EventBus(scope);
    }

    @Override
    public void onAdPrepared(Object adView) {

    }

    @Override
    @NonNull
    public AdResult getAdResult() {
        // Falls back to UNKNOWN before a handler exists and after releaseResources.
        return adHandler != null ? adHandler.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getUnknownResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void destroy() {
        // Runs releaseResources first, so the handler and session are released before the storage,
        // event bus and scope fields below are set to null.
        releaseResources();

        if (verificationListener != null) {
            verificationListener.release();
        }
        if (storage != null) {
            storage.destroy();
        }
        storage = null;
        adRef.clear();
        if (adEvents != null) {
            adEvents.releaseResources();
        }
        adEvents = null;
        CoroutineScopes.INSTANCE.cancelScope(scope);
        scope = null;
    }

    @Override
    public void onAdPaused() {
        if (adHandler != null) {
            adHandler.onAdPaused();
        }
    }

    @Override
    public void onAdResume() {
        if (adHandler != null) {
            adHandler.onAdResumed();
        }
    }

    @Override
    public void onAdClicked(@NonNull Object adObject, @NonNull AdFormat adFormat) {
        if (adHandler != null) {
            adHandler.onAdClicked();
        }
    }

    @Override
    public void onAdClosed(@NonNull Object adObject, @NonNull AdFormat adFormat) {
        if (adHandler != null) {
            adHandler.onAdClosed();
        }
    }

    @Override
    public AdAnalysisResult analyzeAd(
            @NonNull AdAnalysisParameters adParameters,
            @Nullable AHAnalyzeListener analyseListener
    ) {
        // Only a caller-supplied listener resets state here. verifyAd passes null because it has
        // already released resources and set its own callback.
        if (analyseListener != null) {
            releaseResources();
            storage.setCallback(new AdVerificationReporter(null, analyseListener));
        }

        // A non-null result is an early rejection. It is reported to the listener together with
        // incident info, and no session is created.
        AdAnalysisResult result = this.validateParameters(adParameters);
        if (result != null) {
            if (analyseListener != null) {
                analyseListener.onAdAnalyzed(result, AdAnalysisUtilsKt.toAdIncidentInfo(adParameters));
            }
            return result;
        }

        // A null result from here means no session or handler could be built; the listener, if
        // any, has already received INVALID_AD_OBJECT.
        return performAnalysis(adParameters, analyseListener);
    }


    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    @NonNull
    public VerificationStatus verifyAd(
            @NonNull Object adObject,
            @Nullable String adUnitId,
            @NonNull AdSdk sdkType,
            @Nullable String adId,
            @Nullable String bidRequestId,
            @Nullable String bidResponseCid,
            @Nullable String adCid,
            @Nullable Map<String, Object> extraData,
            @Nullable AdEventListener eventListener
    ) {
        // Releases the previous listener before it is replaced, along with the handler and
        // session, so each verification of this instance starts fresh.
        releaseResources();

        verificationListener = eventListener;
        storage.setCallback(new AdVerificationReporter(eventListener, null));

        AdAnalysisParameters params = AdAnalysisUtilsKt.createAdAnalysisParameters(
                adFormat, adObject, adUnitId, adId, bidRequestId, bidResponseCid, adCid, extraData, sdkType
        );

        // Passes a null listener so that the callback set above stays in place.
        AdAnalysisResult result = analyzeAd(params, null);

        // Rejections from validateParameters end here with DO_NOT_WAIT and an onAdNotVerified
        // report.
        VerificationStatus status = getStatusForResult(adObject, sdkType, result);
        if (status != null) {
            return status;
        }

        // Reached with a null result when no session or handler was built, so there is nothing to
        // wait for.
        if (adSession == null || adHandler == null) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        if (verificationListener != null) {
            verificationListener.onAdVerified(adObject, adFormat, sdkType.getId(), sdkType.getName());
        }

        // The handler's status, which performAnalysis mapped to an analysis result, is mapped back
        // to a VerificationStatus here.
        return AdVerificationMappingKt.toVerificationStatus(result);
    }

    public final AdAnalysisResult performAnalysis(
            AdAnalysisParameters analysisParams,
            @Nullable AHAnalyzeListener analyzeListener
    ) {
        MediatorExtraData extraData = createExtraData(
                analysisParams.getAdObject(),
                analysisParams.getMediationUnitId(),
                analysisParams.getBidResponse()
        );

        // The network cid wins over the mediation cid. With network cid "a" and mediation cid "m"
        // the bid data is "a"; with a null network cid it is "m".
        String mediationCid = analysisParams.getAdNetworkCid();
        extraData.setBidData(mediationCid != null ? mediationCid : analysisParams.getMediationCid());
        extraData.setResponseData(analysisParams.getBidResponse());
        extraData.setExtras(analysisParams.getExtraData(), analysisParams.getAdFormat());
        extraData.setBidId(analysisParams.getAdNetworkUnitId());
        extraData.setSdkType(analysisParams.getAdNetworkSdk());

        runAnalysisRetries(analysisParams.getAdObject(), extraData);

        if (adSession == null) {
            notifyInvalidAd(analysisParams, analyzeListener);
            return null;
        }

        // The session's callback becomes the handler for all forwarded lifecycle calls.
        adHandler = adSession.getCallback();

        if (adHandler == null) {
            notifyInvalidAd(analysisParams, analyzeListener);
            return null;
        }

        // The handler is told the ad loaded, with the session's view ref, before its verification
        // status is read.
        adHandler.onAdLoaded(adSession.getAdViewRef());

        VerificationStatus status = adHandler.getVerificationStatus();

        return AdVerificationMappingKt.toAnalysisResult(status);
    }

    /**
     * Creates a session up to five times. An attempt is repeated only when its load state consumes
     * a pending rebind: the SDK type is then reset to NONE, and the next attempt gets the previous
     * load state and is keyed to the reported adapter name. For example, attempt 1 reports pending
     * with adapter "x", so attempt 2 is built with key "x"; if attempt 2 is not pending, the loop
     * stops and keeps that session. After a fifth pending attempt the loop ends and keeps the
     * fifth session.
     */
    public void runAnalysisRetries(Object adObject, MediatorExtraData extraData) {
        final int maxRetries = 5;
        AdLoadState adLoadState = null;
        String reboundAdapterName = null;

        for (int i = 1; i <= maxRetries; i++) {
            // Each attempt releases the previous session first, so only one session is alive at a
            // time.
            releaseSession();

            AdNetworkParams params = buildParams(adObject, extraData);
            params.setAdLifecycle(adLoadState);

            if (reboundAdapterName != null) {
                params.setAdNetworkKey(reboundAdapterName);
            }

            adSession = AdNetworkRouter.INSTANCE.createHandler(params);
            adLoadState = AdParamsKt.resolveAdData(adSession);

            if (adLoadState != null && adLoadState.consumePending()) {
                extraData.setSdkType(AdSdk.NONE);
                reboundAdapterName = adLoadState.getAdapterName();
                continue;
            }

            break;
        }
    }

    public final void releaseSession() {
        if (adSession != null) {
            adSession.release();
            adSession = null;
        }
    }

    @NonNull
    public final AdNetworkParams buildParams(@NonNull Object adObject, @NonNull MediatorExtraData extraData) {
        return new AdNetworkParams(storage, extraData, adObject, adEvents, null, null);
    }

    /**
     * Releases the listener, clears the storage, and drops the handler and session. The storage
     * and verificationListener fields themselves stay set.
     */
    public void releaseResources() {
        if (verificationListener != null) {
            verificationListener.release();
        }
        if (storage != null) {
            storage.destroy();
        }

        if (adHandler != null) {
            adHandler.release();
            adHandler = null;
        }

        releaseSession();
    }

    @Override
    public void reportQuality(
            @NonNull Object adObject,
            @Nullable String adUnitId,
            @NonNull AdSdk sdkType,
            @Nullable String adId,
            @Nullable String bidRequestId,
            @Nullable String bidResponseCid,
            @Nullable String organicAdCid,
            @Nullable Map<String, Object> extraData,
            @Nullable AdQualityListener qualityListener
    ) {
        // The listener is told first. Then the ad is attached, which marks storage stopped before
        // the handler is told the ad is shown.
        if (verificationListener != null) {
            verificationListener.onQualityChecked(adObject, qualityListener);
        }
        attachAd(adObject);
    }

    @Override
    public void reload() {
        if (adHandler != null) {
            // Only asks the existing handler to prepare again; no new session is built.
            adHandler.onAdPrepare();
        }
    }

    @Nullable
    public final VerificationStatus getStatusForResult(Object adObject, AdSdk sdkType, AdAnalysisResult result) {
        if (result == null) {
            return null;
        }

        // Only these three results short-circuit. Any other result returns null, so verifyAd
        // continues.
        switch (result) {
            case MISSING_AD_NETWORK_UNIT_ID:
            case VERSION_MISMATCH:
            case UNSUPPORTED_AD_NETWORK:
                if (verificationListener != null) {
                    verificationListener.onAdNotVerified(
                            adObject,
                            adFormat,
                            AdVerificationMappingKt.toVerifyReason(result),
                            sdkType.getId(),
                            sdkType.getName(),
                            System.currentTimeMillis()
                    );
                }
                return VerificationStatus.DO_NOT_WAIT;

            default:
                return null; // Let rest of flow continue normally
        }
    }

    @Nullable
    public AdAnalysisResult validateParameters(AdAnalysisParameters adParameters) {
        // Checks run in order: missing network unit id, then unsupported SDK, then adapter version
        // mismatch. The first failure found is returned.
        if (TextUtils.isEmpty(adParameters.getAdNetworkUnitId())) {
            return AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID;
        }

        AdSdk adNetworkSdk = adParameters.getAdNetworkSdk();

        if (!AdapterManager.getDefaultInstance().isSdkSupported(adNetworkSdk)) {
            return AdAnalysisResult.UNSUPPORTED_AD_NETWORK;
        }

        AdapterStatus status = AdapterRegistry.INSTANCE.getAdapterStatus(adNetworkSdk);
        if (status == AdapterStatus.VERSION_MISMATCH) {
            return AdAnalysisResult.VERSION_MISMATCH;
        }

        return null;
    }

    public final void notifyInvalidAd(AdAnalysisParameters params, @Nullable AHAnalyzeListener listener) {
        if (listener != null) {
            listener.onAdAnalyzed(
                    AdAnalysisResult.INVALID_AD_OBJECT,
                    AdAnalysisUtilsKt.toAdIncidentInfo(params)
            );
        }
    }

    @Override
    public void attachAd(@NonNull Object adView) {
        storage.markStopped();
        if (adHandler != null) {
            adHandler.onAdShown(adView);
        }
    }

    @NonNull
    public MediatorExtraData createExtraData(Object adObject, String adUnitId, Object bidResponse) {
        // The base ignores bidResponse and takes the SDK and format from this instance.
        return new MediatorExtraData(adSdk, adObject, adFormat, adUnitId);
    }

    @Override
    public Object getAdObject() {
        return null;
    }

}
