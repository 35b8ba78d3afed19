/*
 * Routes ad verification outcomes either to a reporter object or to a publisher listener, and
 * tracks whether the ad has been blocked or verification has been stopped. Load-success and
 * not-verified events are dropped once either flag is set. Incident events are never gated, and
 * they set the blocked flag themselves when they carry block reasons. Listener calls go through
 * ClassAvailability.post or postDelayed; for incidents, the listener is used only when no reporter
 * is set. reset and destroy swap in fresh flags, and destroy also clears and drops the reporter.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.mibefen.sdk.engine.listeners.AHAnalyze;
import com.mibefen.sdk.engine.listeners.AHIncident;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdAnalysisHandler {

    public AdVerificationReporter callback = null;
    /**
     * Set once an incident carries block reasons. While it is true, onAdNotVerified and
     * onAdLoadSuccess return without reporting.
     */
    public AtomicBoolean blocked;
    /**
     * Set by stop. It gates the same two methods, and it makes full-screen incidents carry
     * shouldLoadNewAd false.
     */
    public AtomicBoolean stopped;

    public AdAnalysisHandler() {
        initState();
    }

    public void reset() {
        initState();
    }

    public void destroy() {
        // Flags are reset before the reporter is cleared. Nulling the field afterwards sends later
        // incidents down the listener path of onAdBlocked.
        initState();
        if (callback != null) {
            callback.clear();
        }
        callback = null;
    }

    public final void initState() {
        // Replaces both flags with new objects rather than setting them false. Delayed tasks read
        // the fields through this, so tasks still pending see the new flags.
        blocked = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
    }

    public void stop() {
        markStopped();
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void markStopped() {
        stopped.set(true);
    }

    /**
     * The cast is unchecked, so callers must first confirm the listener is an AHAnalyze.
     * onAdLoadSuccess uses this; onAdNotVerified uses notifyListener, which has the same body.
     */
    private void dispatchAnalyzed(AHListener adListener, AdAnalyzedInfo info) {
        ((AHAnalyze) adListener).onAdAnalyzed(info);

        notifyAnalyzed(info);
    }

    public final void notifyAnalyzed(AdAnalyzedInfo info) {
    }

    public final void notifyIncident(AdIncidentInfo info) {
    }

    public void setCallback(AdVerificationReporter callback) {
        this.callback = callback;
    }

    public AdVerificationReporter getCallback() {
        return callback;
    }

    public void logIncident(@NonNull AdIncidentInfo adIncidentInfo) {
        // Writes nothing outside debug mode. A null network, format or view prints as empty text,
        // and the user-defined app and domain lines are omitted entirely when null or empty.
        if (MibeFenInternal.INSTANCE.isDebugMode()) {
            ErrorLogger.log("MibeFen Incident Detected - \n" +
                    " AdNetwork: " + (adIncidentInfo.getAdNetwork() != null ? adIncidentInfo.getAdNetwork() : "") +
                    "\n AdFormat: " + (adIncidentInfo.getAdFormat() != null ? adIncidentInfo.getAdFormat().name() : "") +
                    "\n AdUnitId: " + adIncidentInfo.getUnitId() +
                    "\n CreativeId: " + adIncidentInfo.getCreativeId() +
                    "\n Blocking Reasons: " + Arrays.toString(adIncidentInfo.getBlockReasons()) +
                    "\n Reporting Reasons: " + Arrays.toString(adIncidentInfo.getReportReasons()) +
                    "\n ShouldLoadNewAd: " + adIncidentInfo.getShouldLoadNewAd() +
                    (!TextUtils.isEmpty(adIncidentInfo.getUserDefineApp()) ? "\n User Define App: " + adIncidentInfo.getUserDefineApp() : "") +
                    (!TextUtils.isEmpty(adIncidentInfo.getUserDefineDomain()) ? "\n User Define Domain: " + adIncidentInfo.getUserDefineDomain() : "") +
                    "\n AdView Object HashCode: " + (adIncidentInfo.getView() != null ? adIncidentInfo.getView().hashCode() : "")
            );
        }
    }

    public void onAdNotVerified(@Nullable Object adView, @NonNull AdFormat adFormat, AdSdk adNetwork, @NonNull String adUnitId, @NonNull DirectMediationAdNotVerifyReason reason, @Nullable AHListener adListener) {
        // Once an ad is blocked or stopped, no verification result is reported until reset or
        // destroy installs fresh flags.
        if (stopped.get() || blocked.get()) {
            return;
        }
        // The reporter and the listener are not exclusive on this path: when both are present,
        // both receive the event.
        if (callback != null) {
            callback.reportNotVerified(adView, adFormat, reason, adNetwork, adUnitId);
        }

        if (adListener != null) {
            // The result kind comes from toAnalyzedResult. For example, a TIMEOUT reason becomes
            // WILL_ANALYZE_ON_DISPLAY.
            AdAnalyzedInfo adAnalyzedInfo = new AdAnalyzedInfo(toAnalyzedResult(reason));
            adAnalyzedInfo.setView(adView);
            adAnalyzedInfo.setAdFormat(adFormat);
            adAnalyzedInfo.setUnitId(adUnitId);
            adAnalyzedInfo.setAdNetwork(adNetwork);
            // A listener that is not an AHAnalyze gets nothing, even though the info object was
            // already built.
            if (adListener instanceof AHAnalyze) {
                ClassAvailability.post(() -> notifyListener(adListener, adAnalyzedInfo));
            }

        }
    }

    private void notifyListener(AHListener adListener, AdAnalyzedInfo adAnalyzedInfo) {
        ((AHAnalyze) adListener).onAdAnalyzed(adAnalyzedInfo);

        notifyAnalyzed(adAnalyzedInfo);
    }

    public void onAdLoadSuccess(@Nullable Object adView, @NonNull AdFormat adFormat, AdSdk adNetwork, @NonNull String adUnitId, @Nullable AHListener adListener) {
        // Same gate as onAdNotVerified: nothing is reported after a block or stop.
        if (stopped.get() || blocked.get()) {
            return;
        }
        if (callback != null) {
            callback.reportVerified(adView, adFormat, adNetwork, adUnitId);
        }
        if (adListener != null) {
            // Load success always maps to ANALYZED_SUCCESSFULLY_ON_AD_LOAD, without consulting
            // toAnalyzedResult.
            AdAnalyzedInfo adAnalyzedInfo = new AdAnalyzedInfo(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD);
            adAnalyzedInfo.setView(adView);
            adAnalyzedInfo.setAdFormat(adFormat);
            adAnalyzedInfo.setUnitId(adUnitId);
            adAnalyzedInfo.setAdNetwork(adNetwork);
            if (adListener instanceof AHAnalyze) {
                ClassAvailability.post(() -> dispatchAnalyzed(adListener, adAnalyzedInfo));
            }
        }
    }

    public void onAdBlocked(@Nullable Object adView, @NonNull AdFormat adFormat, @NonNull AdSdk adNetwork, @Nullable String creativeId, @NonNull String adUnitId, @Nullable AHListener adListener, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String userDefineApp, @Nullable String userDefineDomain) {
        // An incident with neither block nor report reasons is ignored entirely and cannot set the
        // blocked flag.
        if (blockReasons.isEmpty() && reportReasons.isEmpty()) {
            return;
        }
        // Read before the flag is set, so notifyBlocked can tell whether this call is the one that
        // first blocked the ad. For example, two blocking incidents in a row capture false, then
        // true.
        boolean wasBlocked = blocked.get();
        // Report-only incidents leave blocked unchanged, so later load and verification events
        // still go through.
        if (!blockReasons.isEmpty()) {
            blocked.set(true);
        }

        // Non-full-screen formats always get true. Full-screen formats get true only while not
        // stopped.
        boolean shouldLoadNewAd = (adFormat.isFullScreenFormat() ? !stopped.get() : true);
        // With a reporter set, the listener is skipped for incidents, unlike the load and
        // not-verified paths.
        if (callback != null) {
            callback.reportIncident(adView, adFormat, adNetwork, creativeId, adUnitId, blockReasons, reportReasons, userDefineApp, userDefineDomain, shouldLoadNewAd, stopped.get());
        } else if (adListener != null) {
            // Both sets are copied into arrays, in the sets' iteration order.
            AdIncidentInfo adIncidentInfo = new AdIncidentInfo(blockReasons.toArray(new AdBlockReason[0]), reportReasons.toArray(new AdBlockReason[0]), shouldLoadNewAd, userDefineApp, userDefineDomain);
            adIncidentInfo.setView(adView);
            adIncidentInfo.setAdFormat(adFormat);
            adIncidentInfo.setUnitId(adUnitId);
            adIncidentInfo.setAdNetwork(adNetwork);
            adIncidentInfo.setCreativeId(creativeId);
            logIncident(adIncidentInfo);
            // wasBlocked and this shouldLoadNewAd are captured now, while stopped is read again
            // when the delayed task runs.
            ClassAvailability.postDelayed(() -> notifyBlocked(blockReasons, wasBlocked, adIncidentInfo, adFormat, adListener, shouldLoadNewAd), getDelay(shouldLoadNewAd, adFormat));

        }
    }

    /**
     * Both listener callbacks share one AdIncidentInfo, and each overwrites shouldLoadNewAd just
     * before its call.
     */
    private void notifyBlocked(Set<AdBlockReason> blockReasons, boolean wasBlocked, AdIncidentInfo adIncidentInfo, AdFormat adFormat, AHListener adListener, boolean shouldLoadNewAd) {
        // onAdBlocked fires only for the incident that first set blocked. Later blocking incidents
        // reach only onAdIncident.
        if (!blockReasons.isEmpty() && !wasBlocked) {
            // Recomputed from the current stopped flag, which stop may have changed during the
            // delay. For example, a full-screen ad stopped within the 800 ms was queued with true
            // but gets false here.
            adIncidentInfo.setShouldLoadNewAd(adFormat.isFullScreenFormat() ? !stopped.get() : true);
            adListener.onAdBlocked(adIncidentInfo);

            notifyIncident(adIncidentInfo);
        }
        // Runs for both blocking and report-only incidents, independently of the branch above.
        if (adListener instanceof AHIncident) {
            // Report-only incidents always get false. Blocking incidents keep the value computed
            // when the incident arrived, not the one recomputed above.
            boolean shouldLoadAd = !blockReasons.isEmpty() && shouldLoadNewAd;
            adIncidentInfo.setShouldLoadNewAd(shouldLoadAd);
            ((AHIncident) adListener).onAdIncident(adIncidentInfo);
        }
    }

    // Full-screen ads that may be replaced are reported after a short delay
    public final long getDelay(boolean shouldLoadNewAd, AdFormat adFormat) {
        // An interstitial that is not stopped gives 800. A stopped interstitial gives 0, because
        // its shouldLoadNewAd is false. A non-full-screen format gives 0 even though its
        // shouldLoadNewAd is true.
        return (shouldLoadNewAd && adFormat.isFullScreenFormat()) ? 800 : 0;
    }

    public final AHAdAnalyzedResult toAnalyzedResult(@NonNull DirectMediationAdNotVerifyReason reason) {
        // Only TIMEOUT and AD_VALIDATED_ON_DISPLAY mean the ad will be checked on display; every
        // other constant falls to the unsupported result.
        switch (reason) {
            case TIMEOUT:
            case AD_VALIDATED_ON_DISPLAY:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            default:
                return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        }
    }
}
