/*
 * Verifies a mediated ad against block rules. It pulls ad data out of the mediator's objects,
 * checks that data with a RuleSet, and on a match blocks or reports the ad through the presenter,
 * the event bus and the events bridge. Subclasses supply handleAdObject and the extract and create
 * hooks, and handleAdObjectWithEnricher then builds the WebAdPresenter. The load and show
 * callbacks feed ad data into verifyAd. Its firstBlockItem and firstReportItem fields persist
 * across calls, so block handling runs once and the presenter gets a report once.
 * AdSessionController shares the block detector and calls back through blockEventListener.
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

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediatedAdNetwork extends AdNetworkAdapter2 {

    public WebAdPresenter presenter;
    public RuleSet blockDetector;
    public AdResult adResult;
    public AdFormat adFormat;
    /**
     * Set by the first BLOCK_AND_SEND item in verifyAd; once non-null, verifyAd returns at once
     * and blockEventListener answers isBlocked with true.
     */
    public BlockItem firstBlockItem = null;
    /**
     * Set by the first REPORT_AND_SEND item; verifyAd sends a report to the presenter only on the
     * call that first sets it.
     */
    public BlockItem firstReportItem = null;
    /**
     * When true, a loaded ad releases the presenter, and a blocked ad restarts it through
     * resetAndStart instead of attaching the session WebView.
     */
    public final boolean sendImmediately;
    public AdAdapter2 adUnit;
    public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThresholdListener;
    public EventBusParams<Long> fullscreenLimitListener;
    /**
     * Set to AD_VALIDATED_ON_DISPLAY when onAdLoaded gets no ad data; sendMissingDataReport
     * reports only in that state, and destroy clears it.
     */
    public DirectMediationAdNotVerifyReason notVerifyReason;

    /**
     * Receives AdSessionController callbacks; as a field initializer it exists before the
     * constructor body hands it to the controller.
     */
    public final AdEventHandler blockEventListener = new AdEventHandler() {
        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webView, @NonNull Set<AdBlockReason> blockReasons, @Nullable String creativeId, @Nullable String campaignId) {
            // presenter stays null until createPresenter runs, hence the check.
            if (presenter != null) presenter.onPreRender();

            // Calls the enclosing network's onStart, not this handler's own onStart below.
            MediatedAdNetwork.this.onStart();
            getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            notifyBlockReasons(webView.get(), blockReasons, new HashSet<>(), creativeId, campaignId);
        }

        @Override
        public boolean isBlocked() {
            return getFirstBlockItem() != null;
        }

        @Override
        public void onFinish() {
            onStop2();
        }

        @Override
        public void onStart() {
            // The loaded flag makes the ad-type event post once: the first call sets the flag and
            // posts, and later calls return.
            if (getLoadedFlag().get()) {
                return;
            } else {
                getLoadedFlag().set(true);
            }
            getEventBus().post(AdLifecycleEvent.ON_AD_TYPE_EXTRACTED, getAdTypeData());
        }

        @Override
        public void onAdBlockedWithReasons(@NonNull WeakReference<WebView> webView, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String creativeId, @Nullable String campaignId) {
            // Unlike onAdBlocked, this only forwards the reasons to the events bridge, without
            // posting ON_AD_BLOCKED or starting the network.
            notifyBlockReasons(webView.get(), blockReasons, reportReasons, creativeId, campaignId);
        }

        @Override
        public boolean isReported() {
            return getFirstReportItem() != null;
        }
    };

    public CreativeType3 getAdTypeData() {
        return adUnit.getState();
    }

    public final AdSessionController verificationHelper;

    public MediatedAdNetwork(
            @NonNull
            AdNetworkParams AdNetworkParams,
            @NonNull
            RewardedAdData AdData,
            boolean sendImmediately
    ) {
        super(AdNetworkParams, AdData);
        this.sendImmediately = sendImmediately;

        // adFormat must be set before initListeners, because both listener setups read
        // isFullScreenFormat.
        adFormat = AdData.getParams().getPresentationAdFormat();
        initListeners();
        // The detector is created before the controller, which receives it as an argument.
        blockDetector = new RuleSet();

        // The view data argument is null when the params carry no ad view holder.
        verificationHelper = new AdSessionController(
                blockEventListener,
                adFormat,
                AdNetworkParams.getMediatorExtraData().getAdObject(),
                AdNetworkParams.getAdViewHolder() != null ? AdNetworkParams.getAdViewHolder().getAdViewData() : null,
                blockDetector, false);

        // Starts as UNKNOWN; verifyAd later requests VERIFIED, BLOCKED or REPORTED through
        // changeAdStateIfNeeded.
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    public final void initListeners() {
        setupFullscreenLimit();
        setupClickThreshold();
    }

    public final void sendMissingDataReport() {
        try {
            // Reports only when onAdLoaded found no ad data and onAdShown extracted none either;
            // any exception while building the message is logged rather than thrown.
            if (notVerifyReason == DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY) {
                AdParams adResponse = presenter.getAdResponse();
                String reason = "Not sending impression cause extracted JSON data is null " + "\n" + "Status[AD_VALIDATED_ON_DISPLAY]" + "\n" + "onAdDisplayed from AdNetworkClass[" + this.getClass().getName() + "] " + "\n" + "AdFormat[" + adResponse.getAdFormat() + "]" + "\n" + "AdNetwork[" + adResponse.getAdSdk() + "]" + "\n" + "Mediation[" + adResponse.getMediationSdk() + "]" + "\n" + "ImpressionId[" + adResponse.getImpressionUuid().toString() + "]";
                ErrorReporter.report(ErrorCode.JSON_DATA_MISSING, reason);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    // region setup ad formats params

    public final void setupClickThreshold() {
        // Only full-screen formats register; for other formats clickThresholdListener stays null.
        if (adFormat.isFullScreenFormat()) {
            clickThresholdListener = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, item -> onClickThresholdExceeded((ClickThresholdData.ClickThresholdItem) item));
            getEventBus().register(clickThresholdListener);
        }
    }

    public final void setupFullscreenLimit() {
        // Same rule as the click threshold: a non-full-screen format leaves
        // fullscreenLimitListener null.
        if (adFormat.isFullScreenFormat()) {
            fullscreenLimitListener = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, duration -> onFullscreenDurationExceeded((Long) duration));
            getEventBus().register(fullscreenLimitListener);
        }
    }

    // endregion

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        // adUnit sees the resumed activity before the base class handles the display.
        adUnit.onActivityResumed(activity);
        super.onAdActivityDisplayed(activity);
    }

    public void handleAdObjectWithEnricher(
            Object mediatorAdObject,
            @NonNull
            MediatorExtraData mediatorExtraData,
            DataEnricher enricher
    ) {
        // Subclass handling runs first; createPresenter then dereferences adUnit, so adUnit must
        // be set by this point.
        handleAdObject(mediatorAdObject, mediatorExtraData);
        createPresenter(mediatorExtraData.getPlacementId(), enricher);
    }

    public abstract void handleAdObject(
            Object mediatorAdObject,
            MediatorExtraData mediatorExtraData
    );

    @Nullable
    public abstract JSONObject extractAdJson(
            @NonNull
            Object ad
    );

    @Nullable
    public abstract Object extractAdObject(@Nullable
                                              Object mediatorAd);

    @Nullable
    public abstract Object createAdData(
            @Nullable
            Object mediatorMainAd,
            @Nullable
            String placementId
    );

    @Override
    public AdResult getAdResult() {
        // Combines this network's own state and reasons with the session controller's result.
        return adResult.merge(verificationHelper.getAdResult());
    }

    @Override
    public void onStop() {
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public AdSdk getAdSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public void onAdPaused() {
        presenter.pause();
    }

    @Override
    public void onAdResumed() {
        verificationHelper.onAdStart();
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
        // Releasing performs a full destroy.
        destroy();
    }

    public void onImpression() {
        presenter.onImpression();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(
            @Nullable
            Object mediatorMainObject
    ) {
        super.onAdLoaded(mediatorMainObject);
        // In sendImmediately mode the presenter is released once loading ends, which calls its
        // showBannerIfNeeded.
        if (sendImmediately) {
            presenter.release();
        }
        verificationHelper.onAdClicked();
        // createAdData gets a null placement id here; a null result leaves verification to
        // onAdShown.
        Object AdData = createAdData(mediatorMainObject, null);
        // adUnit receives the ad data even when it is null.
        adUnit.onAdLoaded(AdData);
        if (AdData != null) {
            verifyAdObject(mediatorMainObject, AdData);
        } else {
            // Marks the ad for the missing-data report and tells the events bridge, if one is set,
            // that the ad was not verified at load.
            notVerifyReason = DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY;
            if (getParams().getEventsBridge() != null) {
                getParams().getEventsBridge().onAdNotVerified(
                        getParams().getMediatorExtraData().getAdObject(),
                        adFormat,
                        adUnit.getAdSdk(),
                        getParams().getMediatorExtraData().getPlacementId(),
                        notVerifyReason,
                        getParams().getPublisherEventsBridge());
            }
        }
    }

    @Override
    public void onAdShown(
            @Nullable
            Object finalObject
    ) {
        // Banners skip all show handling, including the base class call, so they are verified only
        // from onAdLoaded.
        if (adFormat == AdFormat.BANNER)
            return;

        super.onAdShown(finalObject);
        // Second attempt at verification; if extraction still yields null, the missing-data report
        // is sent instead.
        Object AdData = extractAdObject(finalObject);
        adUnit.onAdLoaded(AdData);

        if (AdData != null) {
            verifyAdObject(finalObject, AdData);
        } else {
            sendMissingDataReport();
        }
    }

    public final void createPresenter(String placementID, DataEnricher enricher) {
        // Built from createApData plus the mediator's ad object, the event bus and the JSON data;
        // after binding, the controller receives it together with adUnit's extractor.
        WebAdPresenter<Object> adResponse = new WebAdPresenter<>(
                createApData(placementID), adUnit, enricher, adFormat, getParams().getMediatorExtraData().getAdObject(), getEventBus(), getParams().hasEventsBridgeView(), getFeatures().hasCreator(), getParams().getMediatorExtraData().getJsonData()
        );
        this.presenter = adResponse;
        adResponse.bind(placementID, adUnit, adUnit.getAdFormatType(), enricher);
        verificationHelper.attachAdView(adUnit.getExtractor(), adResponse);
    }

    @NonNull
    public final AdParams createApData(
            @NonNull
            String placementID
    ) {
        AdParams AdParams = new AdParams(placementID, adUnit.getAdSdk());
        AdParams.setAdFormat(adFormat);
        // The ad type is always NATIVE, while the ad format keeps the real presentation format.
        AdParams.setAdType(AdFormat.NATIVE);
        AdParams.setInstanceId(adUnit.getInstanceId());
        AdParams.setMediationSdk(adUnit.getMediatorSdk());
        return AdParams;
    }


    public final void verifyAdObject(
            @Nullable
            Object mediatorAd,
            Object adObject
    ) {
        // adDataJson may be null; the presenter handles the impression and sample first, then the
        // rules run on the same JSON.
        JSONObject adDataJson = extractAdJson(adObject);
        presenter.handleAdResult(mediatorAd, adDataJson);
        verifyAd(mediatorAd, adDataJson);
    }

    /**
     * Checks the extracted ad data against the block rules, then blocks and reports the ad or marks it verified
     */
    public final void verifyAd(Object mediatedAdData, JSONObject jsonData) {

        // An ad that is already blocked is never evaluated again.
        if (firstBlockItem != null) {
            return;
        }

        // Captured before the loop, so only the call that first records a report item sends a
        // report; a later call, such as onAdShown after onAdLoaded, still adds reasons and
        // notifies but sends no second report.
        boolean didReportStart = firstReportItem != null;
        boolean didBlockStart = firstBlockItem != null;

        // Inactive ad units are skipped without any state change.
        if (!adUnit.isActive()) return;

        try {
            // A JSONException from rule extraction ends verification here and is only printed.
            Set<BlockItem> blockItems = blockDetector.extractBlockItems(jsonData);
            // Rules matched against the ad view's data join the JSON-based items.
            if (getParams().getAdViewHolder() != null && getParams().getAdViewHolder().getAdViewData() != null) {
                blockItems.add(blockDetector.findRule(getParams().getAdViewHolder().getAdViewData()));
            }
            // With no matching rule the ad is verified, and the events bridge, if set, is told the
            // load succeeded.
            if (blockItems.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getParams().getEventsBridge() != null) {
                    getParams().getEventsBridge().onAdLoadSuccess(
                            getParams().getMediatorExtraData().getAdObject(),
                            adFormat,
                            adUnit.getAdSdk(),
                            getParams().getMediatorExtraData().getPlacementId(),
                            getParams().getPublisherEventsBridge());
                }
            } else {
                Set<AdBlockReason> actualBlockReason = new HashSet<>();
                Set<AdBlockReason> actualReportReason = new HashSet<>();
                String creativeId = null;
                String campaignId = null;
                // Example: item A with REPORT_AND_SEND and item B with BLOCK_AND_SEND and details
                // "c1", "k1" give block reasons {B's reason}, report reasons {A's reason},
                // firstBlockItem B, creativeId c1 and campaignId k1; items with any other action
                // are ignored.
                for (BlockItem item : blockItems) {
                    switch (item.getActionFor(false)) {
                        case REPORT_AND_SEND:
                            if (firstReportItem == null) {
                                firstReportItem = item;
                            }
                            actualReportReason.add(item.getBlockReason());
                            break;
                        case BLOCK_AND_SEND:
                            if (firstBlockItem == null) {
                                firstBlockItem = item;
                            }
                            actualBlockReason.add(item.getBlockReason());
                            // creativeId and campaignId are each taken from the first block item
                            // that has a non-empty value for that detail.
                            if (TextUtils.isEmpty(creativeId)) {
                                creativeId = item.getFirstDetail();
                            }
                            if (TextUtils.isEmpty(campaignId)) {
                                campaignId = item.getSecondDetail();
                            }
                            break;
                        default:
                            break;
                    }
                }
                adResult.blockReasons.addAll(actualBlockReason);
                adResult.reportReasons.addAll(actualReportReason);
                // Matches that only report still count as a successful load.
                if (actualBlockReason.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                    if (getParams().getEventsBridge() != null) {
                        getParams().getEventsBridge().onAdLoadSuccess(getParams().getMediatorExtraData().getAdObject(), adFormat, adUnit.getAdSdk(), getParams().getMediatorExtraData().getPlacementId(), getParams().getPublisherEventsBridge());
                    }
                } else {
                    // The blocking item's report goes out with isTriggered true, before the
                    // network stops, is marked BLOCKED and restarts the presenter or attaches the
                    // session WebView.
                    if (!didBlockStart) {
                        presenter.sendAd(mediatedAdData, jsonData, firstBlockItem, true, false);
                    }
                    onStop2();

                    adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);

                    adUnit.onStop();
                    if (sendImmediately) {
                        presenter.resetAndStart();
                    } else {
                        presenter.attachWebView(new WeakReference<>(verificationHelper.getWebView()));
                    }
                    verificationHelper.onAdRefresh();

                    onStart();

                    getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, actualBlockReason.toArray(new AdBlockReason[actualBlockReason.size()]));
                }
                // This runs after the block path as well, so one ad can be both blocked and
                // reported.
                if (!actualReportReason.isEmpty()) {
                    if (!didReportStart && firstReportItem != null) {
                        presenter.sendAd(mediatedAdData, jsonData, firstReportItem, false, false);
                    }
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                }

                // Sent on every call with non-empty reasons, even when the same reasons were
                // notified on an earlier call.
                notifyBlockReasons(mediatedAdData, actualBlockReason, actualReportReason, creativeId, campaignId);
            }
        } catch (
                JSONException e
        ) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        notVerifyReason = null;
        // The presenter's start clears its adData, so its later fillAdResponse calls do nothing.
        presenter.start();
        adUnit.release();
        verificationHelper.releaseResources();
        // The detector is cleared and dropped; the base destroy runs last, after every field here
        // is reset.
        if (blockDetector != null) {
            blockDetector.clear();
            blockDetector = null;
        }
        adResult.releaseResources();
        getEventBus().unregister(fullscreenLimitListener);
        fullscreenLimitListener = null;
        getEventBus().unregister(clickThresholdListener);
        clickThresholdListener = null;
        firstBlockItem = null;
        firstReportItem = null;
        super.destroy();
    }

    /**
     * Handles ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION: the controller refreshes, the presenter
     * records the duration, and APP_EXPERIENCE_FORCE_CLOSE_AD is posted and reported; the Unit
     * return fits the registered callback.
     */
    public Unit onFullscreenDurationExceeded(Long duration) {
        verificationHelper.onAdRefresh();
        presenter.setTimeout(duration);
        this.getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> blockReason = new HashSet<>();
        blockReason.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        reportBlockedAd(blockReason);
        return Unit.INSTANCE;
    }

    /**
     * Same flow as the duration handler, using the click-threshold item and
     * APP_EXPERIENCE_CLICKS_THRESHOLD.
     */
    public Unit onClickThresholdExceeded(@Nullable ClickThresholdData.ClickThresholdItem item) {
        verificationHelper.onAdRefresh();
        presenter.setClickThreshold(item);
        this.getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
        Set<AdBlockReason> blockReason = new HashSet<>();
        blockReason.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
        reportBlockedAd(blockReason);
        return Unit.INSTANCE;
    }

    /**
     * Reports with no mediator ad, no creative or campaign id and an empty report set; does
     * nothing without an events bridge.
     */
    public final void reportBlockedAd(Set<AdBlockReason> blockReason) {
        if (getParams().getEventsBridge() == null) return;
        getParams().getEventsBridge().onAdBlocked(
                getParams().getMediatorExtraData().getAdObject(),
                adFormat,
                adUnit.getAdSdk(),
                adUnit.getAdId(null),
                adUnit.getAdUnitId(),
                getParams().getPublisherEventsBridge(),
                blockReason,
                new HashSet<>(),
                null,
                null
        );
    }

    private BlockItem getFirstReportItem() {
        return firstReportItem;
    }

    private BlockItem getFirstBlockItem() {
        return firstBlockItem;
    }

    public final void notifyBlockReasons(
            @NonNull
            Object mediatorAd,
            @NonNull
            Set<AdBlockReason> blockReasons,
            @NonNull
            Set<AdBlockReason> reportReasons,
            @Nullable
            String creativeId,
            @Nullable
            String campaignId
    ) {
        // Nothing is sent when both sets are empty, for example when every matched item had an
        // action other than block or report.
        if (blockReasons.isEmpty() && reportReasons.isEmpty()) return;
        if (getParams().getEventsBridge() == null) return;

        getParams().getEventsBridge().onAdBlocked(
                getParams().getMediatorExtraData().getAdObject(),
                adFormat,
                adUnit.getAdSdk(),
                adUnit.getAdId(mediatorAd),
                adUnit.getAdUnitId(),
                getParams().getPublisherEventsBridge(),
                blockReasons,
                reportReasons,
                creativeId,
                campaignId
        );
    }
}
