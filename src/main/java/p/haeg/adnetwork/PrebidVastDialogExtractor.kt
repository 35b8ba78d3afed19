/*
 * Finds a Prebid InterstitialVideo for the current ad and posts it on the event bus as player data
 * ready and dialog displayed. startExtraction first searches the foreground activity within a
 * short timeout. On a miss it moves to the main thread and follows the fields
 * interstitialController, bidInterstitialView and interstitialVideo of the given view. If that
 * chain also yields nothing, a reflection lookup runs for up to 40 seconds. The three launched
 * jobs are kept in fields so that cancelJobs can stop whichever search is still pending.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import android.os.Looper
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.prebid.mobile.api.rendering.InterstitialView
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo
import kotlin.time.Duration.Companion.seconds

internal class PrebidVastDialogExtractor(
    private val adNetworkParams: AdNetworkParams,
    private val config: GenericAdNetworkConfig?,
) {

    private var videoJob: Job? = null
    private var dialogJob: Job? = null
    private var reflectionJob: Job? = null

    private val shortTimeout = 1.seconds
    private val longTimeout = 40.seconds

    // 1. Extract video field directly from view object via reflection
    // Chain: PrebidMobileInterstitialControllerInterface -> bidInterstitialView -> interstitialVideo
    private fun findVideoByReflection(view: Any?): InterstitialVideo? = runCatchingLogged {
        // Both classes must be loadable before any field is read; otherwise the result is null and
        // the view is never touched.
        if (ClassAvailability.isClassAvailable("org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface") &&
            ClassAvailability.isClassAvailable("org.prebid.mobile.api.rendering.InterstitialView")
        ) {
            @Suppress("UNCHECKED_CAST")
            val controller = view?.let {
                FieldAccessor.readField(
                    it,
                    "interstitialController",
                    PrebidMobileInterstitialControllerInterface::class.java
                )
            }
            // Each hop is null-safe, so a missing field at any step ends the chain with null.
            val bidView = controller?.let {
                FieldAccessor.readField(
                    it,
                    "bidInterstitialView",
                    InterstitialView::class.java
                )
            }
            @Suppress("UNCHECKED_CAST")
            bidView?.let {
                FieldAccessor.readField(
                    it,
                    "interstitialVideo",
                    InterstitialVideo::class.java
                )
            }
        } else null
    }

    fun startExtraction(view: Any?) {
        // When InterstitialVideo cannot be loaded, no job is launched and nothing is ever posted.
        if (ClassAvailability.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            videoJob = adNetworkParams.scope.launch {
                val videoFound = withTimeoutOrNull(shortTimeout) {
                    findActivityVideo()
                }
                when {
                    // Passing isActive means a job cancelled after the search returns posts
                    // nothing.
                    videoFound != null -> notifyDialogReady(videoFound) { isActive }
                    else -> extractDialog(view)
                }
            }
        }
    }

    // 2. Find InterstitialVideo from activity via ForegroundActivityManager
    private fun findActivityVideo(): InterstitialVideo? {
        val activity = ForegroundActivityManager.currentActivity
        // The last argument comes from vastMD and falls back to 3 when the config or its
        // acDialogConfig is null.
        return ReflectionHelper.extract(
            InterstitialVideo::class.java,
            activity,
            config?.acDialogConfig?.vastMD ?: 3
        )
    }

    private fun extractDialog(view: Any?) {
        // On the main thread the extraction runs synchronously. From any other thread it is
        // dispatched to Dispatchers.Main because the view fields are read there.
        when (Looper.myLooper()) {
            Looper.getMainLooper() -> extractOnMainThread(view)
            else -> {
                dialogJob = adNetworkParams.scope.launch(
                    Dispatchers.Main
                ) {
                    // A cancel arriving before the main thread picks up the job skips the
                    // extraction.
                    ensureActive()
                    extractOnMainThread(view)
                }
            }
        }
    }

    private fun notifyDialogReady(
        dialog: Any?,
        isCoroutineActive: () -> Boolean = { true }
    ) {
        // Both events carry the same object, and player data ready is always posted before dialog
        // displayed.
        if (isCoroutineActive() && dialog != null) {
            adNetworkParams.eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, dialog)
            adNetworkParams.eventBus.post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

    // 3. Reference-based lookup of the VAST video
    private fun extractWithReflection(view: Any?, onResult: (InterstitialVideo?) -> Unit) {
        reflectionJob =
            adNetworkParams.scope.launch(Dispatchers.Main) {
                // A timeout gives null, which onResult receives and notifyDialogReady then
                // ignores.
                val videoFound = withTimeoutOrNull(longTimeout) {
                    ensureActive()
                    // Unlike findActivityVideo, vastMD is passed through unchanged, so it can be
                    // null here.
                    ReflectionHelper.extract(
                        ReflectionId.PREBID_INTERSTITIAL_VAST_DIALOG,
                        InterstitialVideo::class.java,
                        view,
                        config?.dialogConfig?.vastMD
                    )
                }
                // Checked again after the lookup so that a job cancelled meanwhile never calls
                // onResult.
                ensureActive()
                onResult(videoFound)
            }
    }

    private fun extractOnMainThread(view: Any?) {
        val directVideo = findVideoByReflection(view)
        when {
            // The direct field chain is tried first. Its result is posted without an active check
            // because this path may run outside any coroutine.
            directVideo != null -> notifyDialogReady(directVideo)
            else -> extractWithReflection(view) { found ->
                notifyDialogReady(found)
            }
        }
    }

    /**
     * Each job is cancelled and cleared, so a second call does nothing.
     */
    fun cancelJobs() {
        videoJob?.cancel()
        videoJob = null
        dialogJob?.cancel()
        dialogJob = null
        reflectionJob?.cancel()
        reflectionJob = null
    }
}
