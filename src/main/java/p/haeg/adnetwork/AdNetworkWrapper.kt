/*
 * Presents an ad network through AdEventListener2 but waits to create the real adapter until a
 * full-screen ad activity is seen. The init block starts FullScreenAdWatcher with the format and
 * the activity class names. When the watcher reports an activity, onAdActivityDisplayed asks the
 * chooser for an adapter, and most later callbacks are forwarded to it. Until then those callbacks
 * do nothing and getAdResult reports UNKNOWN.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat

internal class AdNetworkWrapper(
    private var chooser: AdapterFactory?,
    private var adNetworkParams: AdNetworkParams?,
    private var displayActivityClassNameList : List<String>?
) : AdEventListener2 {

    private var delegate: AdEventListener2? = null
    private var resources: AdEventsHandler? = null
    private val displayHandler = FullScreenAdWatcher()

    /**
     * With null adNetworkParams the watcher is never started, resources stays null and no delegate
     * can ever be created.
     */
    init {
        adNetworkParams?.let { params ->
            addDisplayActivityCallback(
                adFormat = params.mediatorExtraData.format,
                displayActivityClassNameList = displayActivityClassNameList,
                onAdActivityDisplayed = this::onAdActivityDisplayed
            )
            val resources = AdEventsHandler(params.eventBus)
            resources.create {}
            this.resources = resources
        }
    }

    fun addDisplayActivityCallback(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: ((Activity?) -> Unit)?
    ) {
        // The watcher callback takes Any?, so the Activity callback is wrapped in a safe cast; a
        // value that is not an Activity reaches onAdActivityDisplayed as null.
        displayHandler.start(adFormat, displayActivityClassNameList, onAdActivityDisplayed?.let { f -> { a: Any? -> f(a as? Activity) } })
    }

    fun attachAdView(adNetworkView: Any?) {
        displayHandler.onAdViewAttached(adNetworkView)
    }

    override fun getAdResult(): AdResult {
        return delegate?.getAdResult() ?: AdResult(AdStateResult.UNKNOWN)
    }

    override fun getAdSdk(): AdSdk {
        return adNetworkParams?.mediatorExtraData?.sdkType ?: AdSdk.NONE
    }

    override fun onAdResumed() {
        delegate?.onAdResumed()
    }

    override fun onAdPaused() {
        delegate?.onAdPaused()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        // After release this throws IllegalStateException, because release sets adNetworkParams to
        // null.
        return adNetworkParams ?: error("AdNetworkParams is null. It may have been released.")
    }

    override fun onAdClicked() {
        delegate?.onAdClicked()
    }

    override fun onAdClosed() {
        delegate?.onAdClosed()
    }

    /**
     * Not forwarded to the delegate: it posts ON_AD_LOADED on the event bus, then reports the ad
     * to the events bridge with reason AD_VALIDATED_ON_DISPLAY.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        adNetworkParams?.let {
            it.eventBus?.post(AdLifecycleEvent.ON_AD_LOADED, adNetworkView)
        }

        adNetworkParams?.let {
            it.eventsBridge?.onAdNotVerified(
                it.mediatorExtraData.adObject,
                it.mediatorExtraData.format,
                it.mediatorExtraData.sdkType,
                it.mediatorExtraData.placementId,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                it.publisherEventsBridge
            )
        }
    }

    override fun onStop() {
        delegate?.onStop()
    }

    override fun onAdViewCreated(adNetworkView: Any?) {
        // Goes to the display watcher, not the delegate; the delegate gets its own onAdViewCreated
        // from onAdActivityDisplayed.
        attachAdView(adNetworkView)
    }

    override fun onAdPrepare() {
        delegate?.onAdPrepare()
    }

    fun onAdActivityDisplayed(activity: Activity?) {
        // Builds a new adapter on each call and passes it the activity both as the loaded view and
        // as the created view.
        delegate = adNetworkParams?.let { params -> chooser?.createAdapter(params) }
        delegate?.onAdLoaded(activity)
        delegate?.onAdViewCreated(activity)
    }

    override fun release() {
        clearDisplayCallbacks()
        resources?.releaseResources()
        resources = null
        delegate?.release()
        delegate = null
        // Once chooser and adNetworkParams are null, onAdActivityDisplayed leaves delegate null,
        // so later callbacks reach nothing.
        chooser = null
        adNetworkParams = null
        displayActivityClassNameList = null
    }

    internal fun clearDisplayCallbacks() {
        displayHandler.reset()
    }
}
