/*
 * Checks URLs collected from a WebView, and the header bidding properties of an ad request,
 * against a RuleSet and reports matches to a UrlResultListener. URL sets and JSON array strings
 * become arrays of url entries handled by checkUrlArray, which skips URLs it has already seen and
 * sorts rule results into block-only, block-and-send and report-and-send outcomes. urlFilter and
 * checkedUrls remember URLs across calls, blockResult and reportResult keep the first match of
 * each kind, and adResult accumulates reasons and the ad state. Once blockResult is set or the
 * listener reports itself disabled, every check returns at once.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to detect blocked events from Url
 */
public class WebViewUrlProcessor {

    @Nullable
    public UrlResultListener listener;
    @Nullable
    public RuleSet detector;

    /**
     * Holds URLs that matched one of the three handled actions; meeting one again marks the batch
     * as blocked without another evaluation.
     */
    @NonNull
    public final AdPayload2<String> checkedUrls = new AdPayload2<>();
    /**
     * Holds every URL already queued for evaluation, matched or not, and is used to drop repeats
     * before rules run.
     */
    public AdPayload2<String> urlFilter = new AdPayload2<>();
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    /**
     * The first block-and-send match from either checkUrlArray or checkAdRequest; once set, all
     * checks stop, and neither reset nor release clears it.
     */
    @Nullable
    public BlockItem blockResult = null;
    /**
     * The first report-and-send match; if it is set before a checkUrlArray call, that call sends
     * no second onReported.
     */
    @Nullable
    public BlockItem reportResult = null;
    /**
     * Limits checkAdRequest to one evaluation; reset leaves it set, and release clears it.
     */
    public boolean reportSent = false;
    public String html = null;

    public WebViewUrlProcessor(@Nullable RuleSet detector, @NonNull UrlResultListener listener) {
        // A null detector is replaced by an empty RuleSet, so the checks can call it without a
        // null test.
        this.detector = detector != null ? detector : new RuleSet();
        this.listener = listener;
    }

    /**
     * After this the listener callbacks are skipped, and checkUrlArray returns false once it
     * reaches evaluation because the detector is null; blockResult and reportResult are kept.
     */
    public void release() {
        listener = null;
        checkedUrls.clear();
        urlFilter.clear();
        if (detector != null) {
            detector.release();
            detector = null;
        }
        reportSent = false;
        adResult.releaseResources();
    }

    @NonNull
    public AdResult getAdResult() {
        return adResult;
    }

    /**
     * Prepare the class to detection any URL
     */
    public void reset() {
        // Clears URL memory so the same URLs can be evaluated again; blockResult, reportResult and
        // reportSent are kept. detector.reset() is called directly, so this expects release not to
        // have run.
        checkedUrls.clear();
        urlFilter.clear();
        detector.reset();
        adResult.releaseResources();
    }

    /**
     * Publicly checks for urls within Set of URL Strings
     *
     * @param webViewRef WebView calling for checks
     * @param urls       Set of urls to check
     */
    public boolean checkUrls(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> urls) {
        //if blocked - no need to continue check
        if (blockResult != null || (listener != null && listener.isDisabled())) {
            // True here means the ad is already treated as blocked or checking is off, not that a
            // new URL matched.
            return true;
        }

        // First check for WebView & urls to be provided
        if (webViewRef == null || webViewRef.get() == null || urls == null || urls.isEmpty()) {
            return false;
        }

        //Work on a copy so the caller's set is left unchanged
        Set<String> urlsCopy = new HashSet<>(urls);
        // Example: urls {a, b} with a already in urlFilter leaves {b}, which becomes [{"url":"b"}]
        // for checkUrlArray.
        urlsCopy.removeAll(urlFilter.copy());
        if (urlsCopy.isEmpty()) {
            return false;
        }

        //Try for check new urls from provided
        try {

            JSONArray urlArray = new JSONArray();
            for (String url : urlsCopy) {
                JSONObject object = new JSONObject();
                object.put("url", url);
                urlArray.put(object);
            }

            return checkUrlArray(webViewRef, urlArray);

        } catch (JSONException error) {
            //If an error detected when parsing the urls from web view
            return false;
        }
    }

    public final void notifyHtml(@Nullable WeakReference<WebView> webViewRef) {
        // Nothing is sent until an amazon entry has supplied non-empty HTML, and only while a
        // listener is set.
        if (!TextUtils.isEmpty(html) && listener != null) {
            listener.onAmazonHtml(webViewRef, html);
        }
    }

    /**
     * Publicly checks for urls within JSONArray String
     *
     * @param webViewRef Calling webview
     * @param json       JSONArray
     */
    public void checkUrlsFromJson(@NonNull final WeakReference<WebView> webViewRef, @NonNull String json) {
        //if blocked - no need to continue check
        if (webViewRef == null || json.startsWith("null") || blockResult != null || (listener != null && listener.isDisabled())) {
            // Input starting with null is treated as carrying no URLs.
            return;
        }

        //Try for check new urls from provided
        try {
            // The boolean result is discarded, and a string that is not a JSON array is dropped
            // without any callback.
            checkUrlArray(webViewRef, new JSONArray(json));

        } catch (JSONException error) {
            //If an error detected when parsing the urls from web view
        }
    }

    /**
     * Evaluates an ad request's header bidding properties once per processor, using the same block
     * and report paths as URLs but with one item and no extra info or test group.
     */
    public void checkAdRequest(@Nullable final WeakReference<WebView> webViewRef, @NonNull final HeaderBiddingProperties properties) {
        //if blocked - no need to continue check
        if (reportSent || blockResult != null || webViewRef == null || webViewRef.get() == null || (listener != null && listener.isDisabled())) {
            return;
        }

        // Set before evaluating, so an invalid result, or an action other than the two handled
        // below, still uses up the one check.
        reportSent = true;

        BlockItem checkRuleSet = detector.evaluate(properties);
        if (!checkRuleSet.isValid()) {
            return;
        }

        List<BlockItem> report = new ArrayList<>();
        report.add(checkRuleSet);

        switch (checkRuleSet.getAction()) {
            // Blocking is two-step: the listener gets the block items together with a task that,
            // when run, calls notifyBlocked to change the state and send onBlocked.
            case BLOCK_AND_SEND: {
                if (blockResult == null) {
                    blockResult = checkRuleSet;
                }
                adResult.blockReasons.add(checkRuleSet.getReason());
                if (listener == null) {
                    return;
                }

                listener.onBlockItems(webViewRef, report, new SafeTask(() -> notifyBlocked(webViewRef)));
                break;
            }
            case REPORT_AND_SEND: {
                if (reportResult == null) {
                    reportResult = checkRuleSet;
                }
                adResult.reportReasons.add(checkRuleSet.getReason());
                // Reports are sent right away: the state becomes REPORTED, then onReported is
                // sent, then onResults with all reasons gathered so far.
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                if (listener == null) {
                    return;
                }
                listener.onReported(webViewRef, report, false, false);
                listener.onResults(webViewRef, adResult.blockReasons, adResult.reportReasons, null, null);
                break;
            }
        }
    }

    private void notifyBlocked(WeakReference webViewRef) {
        // Skipped when release has dropped the listener or no block reason was recorded; otherwise
        // onBeforeBlock comes before the BLOCKED state change and onBlocked.
        if (listener == null || adResult.blockReasons.isEmpty()) {
            return;
        }
        listener.onBeforeBlock();
        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
        listener.onBlocked(webViewRef, adResult.blockReasons, null, null);
    }


    /**
     * @param webViewRef Calling WebView
     * @param array      JSONArray to check
     */
    public boolean checkUrlArray(@NonNull WeakReference<WebView> webViewRef, @NonNull JSONArray array) {
        //if blocked - no need to continue check
        if (blockResult != null || (listener != null && listener.isDisabled())) {
            // Returns true, meaning blocked, for the whole batch once anything was blocked before
            // or the listener is disabled.
            return true;
        }

        // Captured before this batch can set reportResult, so only a report from an earlier call
        // counts as already reported.
        boolean alreadyReported = reportResult != null;

        // First check for WebView & urls to be provided
        if (webViewRef == null || webViewRef.get() == null || array.length() < 1) {
            return false;
        }

        // Set once a url is blocked or was already checked
        boolean isBlocked = false;

        //Try for check new urls from provided
        try {

            boolean changes = false;
            Set<String> changedUrls = new HashSet<>();
            JSONArray processedUrls = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                JSONObject entity = array.getJSONObject(i);
                String url = entity.optString("url");
                String type = entity.optString("type", "");
                // For an amazon entry, the HTML in its args is scanned with AdapterManager's
                // pattern, and each new match becomes its own url entry. The amazon entry itself
                // is kept regardless of urlFilter so its type callback can run. Malformed args are
                // logged, and the entry is dropped.
                if(type.equalsIgnoreCase("amazon")) {
                    try {
                        html = new JSONObject(entity.getString("args")).optString("html");
                        for (String match : WebUtils.findMatches(html,
                                AdapterManager.getDefaultInstance().getSplPattern())) {
                            if (!urlFilter.contains(match)) {
                                changes = true;
                                changedUrls.add(match);
                                JSONObject object = new JSONObject();
                                object.put("url", match);
                                processedUrls.put(object);
                            }
                        }
                        processedUrls.put(entity);
                    } catch (JSONException error) {
                        ErrorLogger.log(error);
                    }
                } else if (!urlFilter.contains(url)) {
                    changes = true;
                    changedUrls.add(url);
                    processedUrls.put(entity);
                }
            }

            // An amazon entry with no new matches still updates html above but returns false here
            // without evaluation.
            if (!changes) {
                return false;
            }

            // Added before evaluation, so these URLs are never resubmitted, even if a JSON error
            // stops the loop below.
            urlFilter.addAll(changedUrls);

            Set<AdBlockReason> blocked = new HashSet<>();
            Set<AdBlockReason> report = new HashSet<>();

            //Block reports to be sent
            List<BlockItem> blockReports = new ArrayList<>();
            //Reported items to be sent
            List<BlockItem> reportReports = new ArrayList<>();
            boolean blockedOnly = false;

            String extraInfo = null;
            String testGroup = null;

            // Example: [{"url":"x"},{"url":"y"}], where x matches REPORT_AND_SEND and y gives
            // another action. report then holds x's reason and one report item, there are no block
            // items, and the call returns false after onReported and onResults.
            for (int i = 0; i < processedUrls.length(); i++) {

                JSONObject jsonObject = processedUrls.getJSONObject(i);
                String url = jsonObject.optString("url");

                //check if already checked;
                if (checkedUrls.contains(url)) {
                    // A repeat of an already matched URL, such as a duplicate earlier in this
                    // array, counts as blocked even if it was only reported, and it skips the type
                    // callbacks below.
                    isBlocked = true;
                    continue;
                }

                if (detector == null) {
                    return false;
                }

                String type = jsonObject.optString("type", null);

                BlockItem result1 = detector.evaluateUrl(url, type);
                switch (result1.getAction()) {

                    // BLOCK_ONLY marks the ad blocked without recording a reason or blockResult.
                    // It leads to onBlockedAd at the end, unless block-and-send items take the
                    // deferred path.
                    case BLOCK_ONLY: {
                        checkedUrls.add(url);
                        // extraInfo and testGroup take the first non-empty detail across all
                        // matches in the batch, whatever their action.
                        if (TextUtils.isEmpty(extraInfo)) {
                            extraInfo = result1.getFirstDetail();
                        }
                        if (TextUtils.isEmpty(testGroup)) {
                            testGroup = result1.getSecondDetail();
                        }
                        isBlocked = true;
                        blockedOnly = true;
                        break;
                    }
                    case BLOCK_AND_SEND: {
                        if (blockResult == null) {
                            blockResult = result1;
                        }
                        checkedUrls.add(url);
                        blocked.add(result1.getReason());
                        blockReports.add(result1);
                        isBlocked = true;

                        if (TextUtils.isEmpty(extraInfo)) {
                            extraInfo = result1.getFirstDetail();
                        }

                        if (TextUtils.isEmpty(testGroup)) {
                            testGroup = result1.getSecondDetail();
                        }

                        break;
                    }
                    // Report matches alone do not set isBlocked.
                    case REPORT_AND_SEND: {
                        if (reportResult == null) {
                            reportResult = result1;
                        }
                        checkedUrls.add(url);
                        report.add(result1.getReason());
                        reportReports.add(result1);

                        if (TextUtils.isEmpty(extraInfo)) {
                            extraInfo = result1.getFirstDetail();
                        }

                        if (TextUtils.isEmpty(testGroup)) {
                            testGroup = result1.getSecondDetail();
                        }

                        break;
                    }
                }

                // With an empty default, entries without a type skip these callbacks; autoplay
                // passes its URL, and amazon forwards the stored HTML.
                String type2 = jsonObject.optString("type", "");
                if(!TextUtils.isEmpty(type2)) {
                    if (type2.equalsIgnoreCase("autoplay") && listener != null) {
                        listener.onAutoplay(url);
                    } else if(type2.equalsIgnoreCase("amazon")) {
                        notifyHtml(webViewRef);
                    }
                }

            }

            /*If listener is set for callback
             * call onBlocked with associated data
             */
            if (listener == null) {
                return isBlocked;
            }

            // adResult reasons accumulate across calls, while the callbacks below receive only
            // this batch's sets.
            adResult.blockReasons.addAll(blocked);
            adResult.reportReasons.addAll(report);

            String finalTestGroup = testGroup;
            String finalExtraInfo = extraInfo;

            if (!blockReports.isEmpty()) {
                // Block items defer the final callbacks to finishCheck, run by the task given to
                // onBlockItems. The method returns at once, so onBlockedAd and onResults below are
                // skipped for this batch.
                listener.onBlockItems(webViewRef, blockReports, new SafeTask(() -> finishCheck(blocked, webViewRef, finalExtraInfo, finalTestGroup, reportReports, alreadyReported, report)));
                return isBlocked;
            } else if (!reportReports.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                // onReported is skipped if an earlier batch set reportResult or the listener says
                // a report was already sent.
                if (!alreadyReported && !listener.isReportSent()) {
                    listener.onReported(webViewRef, reportReports, false, false);
                }
            }

            if (blockedOnly) {
                listener.onBlockedAd(webViewRef);
            }

            if (!report.isEmpty()) {
                listener.onResults(webViewRef, blocked, report, finalExtraInfo, finalTestGroup);
            }

        } catch (JSONException error) {
            ErrorLogger.log(error);
            //If an error detected when parsing the urls from web view
        }

        // True when this batch blocked a URL or met an already matched one, including after a JSON
        // error partway through.
        return isBlocked;
    }

    /**
     * Runs as the continuation passed to onBlockItems. With any block reason it sends
     * onBeforeBlock, sets BLOCKED and calls onBlocked, and report items from the same batch get no
     * onReported; with none it follows the report path of checkUrlArray.
     */
    private void finishCheck(Set<AdBlockReason> blocked, final WeakReference<WebView> webViewRef, String finalExtraInfo, String finalTestGroup, List<BlockItem> reports, boolean alreadyReported, Set<AdBlockReason> report) {
        if (listener == null) {
            return;
        }
        if (!blocked.isEmpty()) {
            listener.onBeforeBlock();
            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
            listener.onBlocked(webViewRef, blocked, finalExtraInfo, finalTestGroup);
        } else if (!reports.isEmpty()) {
            if (!alreadyReported && !listener.isReportSent()) {
                listener.onReported(webViewRef, reports, false, false);
            }
            adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            listener.onResults(webViewRef, blocked, report, finalExtraInfo, finalTestGroup);
        }
    }
}
