/*
 * Wraps a network ad through an AdAdapter2 and decides whether to block or report it. The
 * constructor registers full-screen duration and click-threshold listeners and builds an
 * AdSessionController over a RuleSet. processBlock runs the subclass's processAd and then
 * createSession, which assigns verificationSession; the ad callbacks later dereference it. Loaded
 * and shown callbacks read the adapter's markup into onAdValidated, which unescapes it and passes
 * its URLs to handleVastContent. That method matches them and the ad view data against the rules,
 * records block and report items, updates adResult and notifies the events bridge.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractBlockingAd extends AdNetworkAdapter2 {

    /**
     * For video, onAdLoaded releases the verification session, and a block restarts the session
     * instead of attaching a WebView.
     */
    public final boolean isVideo;
    public final AdSessionController adBlockManager;
    public AdAdapter2 adapter;

    public WebAdPresenter verificationSession;
    public RuleSet ruleSet;
    /**
     * Last rule item that caused a block. When non-null, blockCallback.isBlocked reports true and
     * handleVastContent returns at once.
     */
    public BlockItem blockResult = null;
    /**
     * Last rule item that caused a report; blockCallback.isReported reads it.
     */
    public BlockItem reportResult = null;
    /**
     * First non-empty detail texts from matched rules. They persist across handleVastContent calls
     * and go with each notification.
     */
    public @Nullable String blockReasonText = null;
    public @Nullable String reportReasonText = null;

    public AdResult adResult;
    public AdFormat adFormat;

    public EventBusParams<Long> durationThreshold;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThreshold;

    /**
     * adFormat is read before initAdState because both listeners register only for full-screen
     * formats. blockCallback is a field initializer, so it is already set when passed to the
     * controller below.
     */
    public AbstractBlockingAd(@NonNull AdNetworkParams params, @NonNull RewardedAdData features, boolean isVideo) {
        super(params, features);
        this.isVideo = isVideo;

        adFormat = features.getParams().getPresentationAdFormat();

        initAdState();

        ruleSet = new RuleSet();

        adBlockManager = new AdSessionController(
                blockCallback,
                adFormat,
                params.getMediatorExtraData().getAdObject(),
                params.getAdViewHolder() != null ? params.getAdViewHolder().getAdViewData() : null,
                ruleSet,
                false
        );
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        adapter.onActivityResumed(activity);
        super.onAdActivityDisplayed(activity);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);

        if (isVideo) {
            verificationSession.release();
        }

        adBlockManager.onAdClicked();

        adapter.onAdLoaded(ad);

        onAdValidated(ad, adapter.getAdMarkup(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY);
    }

    /**
     * A null markup with a null reason returns without any event. A non-null markup is unescaped
     * to XML, attached as "ge_vast_content" and its URLs checked against the rules. Parse and JSON
     * failures are only logged.
     */
    public void onAdValidated(@Nullable Object currentAd, @Nullable String adMarkup, DirectMediationAdNotVerifyReason verifyReason) {
        try {
            if (adMarkup == null) {
                if (verifyReason != null && getParams().getEventsBridge() != null) {
                    getParams().getEventsBridge().onAdNotVerified(
                            getParams().getMediatorExtraData().getAdObject(),
                            adFormat,
                            adapter.getAdSdk(),
                            getParams().getMediatorExtraData().getPlacementId(),
                            verifyReason,
                            getParams().getPublisherEventsBridge()
                    );
                }
                return;
            }
            // The unescaped markup is stored as ge_vast_content and also parsed for URLs, which
            // become the keys matched against the rules.
            String encodedAd = XmlTextUtils.unescapeResponse(adMarkup);
            JSONObject mAdTrackingData = new JSONObject();
            mAdTrackingData.put("ge_vast_content", encodedAd);
            verificationSession.handleAdResult(currentAd, mAdTrackingData);
            handleVastContent(currentAd, mAdTrackingData, XmlTextUtils.parseUrls(encodedAd));
        } catch (XmlPullParserException | IOException | JSONException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAdShown(@Nullable Object ad) {
        super.onAdShown(ad);
        adapter.onAdLoaded(ad);
        onAdValidated(ad, adapter.getAdMarkup(), null);
    }

    @Override
    public AdSdk getAdSdk() {
        return adapter.getAdSdk();
    }

    public void onDetach() {
        adapter.onStop();
    }

    @Override
    public void onAdResumed() {
        adBlockManager.onAdStart();
    }

    @Override
    public void onAdPaused() {
        adBlockManager.onAdRefresh();
    }

    @Override
    public void onAdViewCreated(@Nullable Object adNetworkView) {
        notifyAdView(adNetworkView);
    }

    @Override
    public void onAdPrepare() {
    }

    @Override
    public void release() {
        destroy();
    }

    /**
     * Called through the event bus when a full-screen ad passes the click threshold. It posts
     * ON_AD_BLOCKED with the click reason and reports it with an empty report set. It returns Unit
     * because it serves as a Kotlin lambda body.
     */
    public Unit onClickThresholdExceeded(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        adBlockManager.onAdRefresh();
        verificationSession.setClickThreshold(clickThresholdItem);
        getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> hashSet = new HashSet<>();
        hashSet.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        reportBlockedReasons(hashSet);
        return Unit.INSTANCE;
    }

    /**
     * Sends only when an events bridge exists, passing a null ad to getAdId and null detail texts.
     */
    public final void reportBlockedReasons(Set<AdBlockReason> hashSet) {
        if (getParams().getEventsBridge() != null) {
            getParams().getEventsBridge().onAdBlocked(
                    getParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    adapter.getAdSdk(),
                    adapter.getAdId(null),
                    adapter.getAdUnitId(),
                    getParams().getPublisherEventsBridge(),
                    hashSet,
                    new HashSet<>(),
                    null,
                    null
            );
        }
    }

    /**
     * Counterpart of onClickThresholdExceeded for the duration limit; the delta from the event is
     * handed to the session as its timeout.
     */
    public Unit onDurationExceeded(Long delta) {
        adBlockManager.onAdRefresh();
        verificationSession.setTimeout(delta);
        getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> hashSet = new HashSet<>();
        hashSet.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        reportBlockedReasons(hashSet);
        return Unit.INSTANCE;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    public void onAdImpression() {
        verificationSession.onImpression();
    }

    /**
     * Every argument reads from adapter, so adapter must be non-null. The session is bound to the
     * placement before the controller receives the adapter's extractor and the session.
     */
    public final void createSession(@NonNull String placementId, DataEnricher dataEnricher) {

        verificationSession = new WebAdPresenter<>(createTrackingData(placementId),
                adapter,
                dataEnricher,
                adFormat,
                getParams().getMediatorExtraData().getAdObject(),
                getEventBus(),
                getParams().hasEventsBridgeView(),
                getFeatures().hasCreator(),
                getParams().getMediatorExtraData().getJsonData());

        verificationSession.bind(placementId, adapter, adapter.getAdFormatType(), dataEnricher);
        adBlockManager.attachAdView(adapter.getExtractor(), verificationSession);
    }

    @NonNull
    public final AdParams createTrackingData(@NonNull String placementId) {
        AdParams data = new AdParams(placementId, adapter.getAdSdk());
        data.setAdFormat(adFormat);
        data.setAdType(AdFormat.NATIVE);
        data.setAdNetworkKey(getParams().getAdNetworkKey());
        data.setPlacementId(adapter.getAdUnitId());
        return data;
    }

    public final void initAdState() {
        initDurationLimit();
        initClickThreshold();
    }

    /**
     * Registered only for full-screen formats; otherwise clickThreshold stays null and destroy
     * passes null to unregister.
     */
    public final void initClickThreshold() {
        if (adFormat.isFullScreenFormat()) {
            clickThreshold = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, given0 -> AbstractBlockingAd.this.onClickThresholdExceeded((ClickThresholdData.ClickThresholdItem) given0));
            getEventBus().register(clickThreshold);
        }
    }

    public final void initDurationLimit() {
        if (adFormat.isFullScreenFormat()) {
            durationThreshold = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, given0 -> AbstractBlockingAd.this.onDurationExceeded((Long) given0));
            getEventBus().register(this.durationThreshold);
        }
    }

    /**
     * Callback given to the controller; its methods read and change this adapter's block and
     * report state.
     */
    public final AdEventHandler blockCallback = new AdEventHandler() {

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webViewWeakReference, @NonNull Set<AdBlockReason> reasons, @Nullable String blockReason, @Nullable String reportReason) {
            if (verificationSession != null) verificationSession.onPreRender();
            AbstractBlockingAd.this.onStart();

            getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[reasons.size()]));
            notifyReasons(webViewWeakReference.get(), reasons, new HashSet<>(), blockReason, reportReason);

        }

        @Override
        public boolean isBlocked() {
            return blockResult != null;
        }

        @Override
        public void onAdBlockedWithReasons(@NonNull WeakReference<WebView> webViewWeakReference, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String blockReason, @Nullable String reportReason) {
            notifyReasons(webViewWeakReference.get(), blockReasons, reportReasons, blockReason, reportReason);
        }

        @Override
        public void onStart() {
            if (getLoadedFlag().get()) return;
            getLoadedFlag().set(true);
            getEventBus().post(AdLifecycleEvent.ON_AD_TYPE_EXTRACTED, CreativeType3.VIDEO);
        }

        @Override
        public void onFinish() {
            onStop2();
        }

        @Override
        public boolean isReported() {
            return reportResult != null;
        }
    };


    @Override
    public AdResult getAdResult() {
        return adResult.merge(adBlockManager.getAdResult());
    }

    @Override
    public void onStop() {
        //Not in use
    }

    @Override
    public void destroy() {
        verificationSession.start();
        adapter.release();
        adBlockManager.releaseResources();
        ruleSet = null;
        adResult.releaseResources();
        getEventBus().unregister(durationThreshold);
        durationThreshold = null;
        getEventBus().unregister(clickThreshold);
        clickThreshold = null;

        blockResult = null;
        reportResult = null;
        blockReasonText = null;
        reportReasonText = null;


        super.destroy();
    }

    /**
     * processAd runs before createSession, which reads adapter for every session argument.
     */
    public void processBlock(Object ad, MediatorExtraData adInfo, DataEnricher dataEnricher) {
        processAd(ad, adInfo);
        createSession(adInfo.getPlacementId(), dataEnricher);
    }

    public abstract void processAd(Object ad, MediatorExtraData adInfo);

    /**
     * Returns early if a block was already recorded or the adapter is inactive. Ad view data is
     * checked first with a null key, then each URL key. With no block reason, it calls
     * changeAdStateIfNeeded with VERIFIED and reports load success. Otherwise it sends the block
     * item, stops, marks BLOCKED, stops full-screen adapters, restarts or re-attaches the session
     * and posts ON_AD_BLOCKED. Report reasons then request REPORTED.
     */
    public final void handleVastContent(Object ad, @NonNull JSONObject mAdTrackingData, @NonNull Set<String> keys) {
        if (blockResult != null) return;

        boolean shouldSkipSending = blockResult != null;
        boolean shouldSkipReporting = reportResult != null;

        if (!adapter.isActive()) return;

        try {
            Set<AdBlockReason> activeBlockReasons = new HashSet<>();
            Set<AdBlockReason> activeReportReasons = new HashSet<>();
            Set<String> processedKeys = new HashSet<>();

            if (getParams().getAdViewHolder() != null && getParams().getAdViewHolder().getAdViewData() != null) {
                checkBlockReason(null, processedKeys, ruleSet.findRule(getParams().getAdViewHolder().getAdViewData()), activeBlockReasons, activeReportReasons);
            }

            for (String key : keys) {
                RuleSet rules = ruleSet;
                // ruleSet is re-read for each key because destroy sets it to null; the method then
                // returns without updating adResult or notifying.
                if (rules == null) return;
                BlockItem blckItem = rules.findRuleForKey(key);
                checkBlockReason(key, processedKeys, blckItem, activeBlockReasons, activeReportReasons);
            }

            adResult.blockReasons.addAll(activeBlockReasons);
            adResult.reportReasons.addAll(activeReportReasons);

            if (activeBlockReasons.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getParams().getEventsBridge() != null) {
                    getParams().getEventsBridge().onAdLoadSuccess(
                            getParams().getMediatorExtraData().getAdObject(),
                            adFormat,
                            adapter.getAdSdk(),
                            getParams().getMediatorExtraData().getPlacementId(),
                            getParams().getPublisherEventsBridge()
                    );
                }
            } else {
                if (!shouldSkipSending)
                    verificationSession.sendAd(ad, mAdTrackingData, blockResult, true, false);

                onStop2();
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                if (adFormat != null && adFormat.isFullScreenFormat()) {
                    adapter.onStop();
                }
                if (isVideo)
                    verificationSession.resetAndStart();
                else
                    verificationSession.attachWebView(new WeakReference<WebView>(adBlockManager.getWebView()));
                adBlockManager.onAdRefresh();
                onStart();
                getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, activeBlockReasons.toArray(new AdBlockReason[activeBlockReasons.size()]));
            }

            if (!activeReportReasons.isEmpty()) {
                // checkBlockReason sets reportResult during this call when a report rule matched,
                // so it is non-null in that case.
                if (!shouldSkipReporting && reportResult != null) {
                    verificationSession.sendAd(ad, mAdTrackingData, reportResult, false, false);
                }
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }

            notifyReasons(ad, activeBlockReasons, activeReportReasons, blockReasonText, reportReasonText);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A key already processed is skipped, but a null key from the view-data check never is.
     * BLOCK_AND_SEND and REPORT_AND_SEND record the item and its reason; other actions only mark
     * the key. Detail texts fill only while empty, so the first matching rule's texts are kept.
     */
    public final void checkBlockReason(@Nullable String key, Set<String> processedKeys, BlockItem blckItem, Set<AdBlockReason> activeBlockReasons, Set<AdBlockReason> activeReportReasons) {
        if (key != null && processedKeys.contains(key)) return;
        switch (blckItem.getActionFor(false)) {
            case BLOCK_AND_SEND:
                blockResult = blckItem;
                activeBlockReasons.add(blckItem.getReason());
                if (TextUtils.isEmpty(blockReasonText))
                    blockReasonText = blckItem.getFirstDetail();
                if (TextUtils.isEmpty(reportReasonText))
                    reportReasonText = blckItem.getSecondDetail();
                break;
            case REPORT_AND_SEND:
                reportResult = blckItem;
                activeReportReasons.add(blckItem.getReason());
                if (TextUtils.isEmpty(blockReasonText))
                    blockReasonText = blckItem.getFirstDetail();
                if (TextUtils.isEmpty(reportReasonText))
                    reportReasonText = blckItem.getSecondDetail();
                break;
        }

        processedKeys.add(key);
    }

    /**
     * Nothing is sent when both sets are empty or there is no events bridge.
     */
    public final void notifyReasons(@NonNull Object ad, @NonNull Set<AdBlockReason> reasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String blockReason, @Nullable String reportReason) {
        if (reasons.isEmpty() && reportReasons.isEmpty()) return;
        if (getParams().getEventsBridge() != null) {
            getParams().getEventsBridge().onAdBlocked(
                    getParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    adapter.getAdSdk(),
                    adapter.getAdId(ad),
                    adapter.getAdUnitId(),
                    getParams().getPublisherEventsBridge(),
                    reasons,
                    reportReasons,
                    blockReason,
                    reportReason
            );
        }
    }
}
