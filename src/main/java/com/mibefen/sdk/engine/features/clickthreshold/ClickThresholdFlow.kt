/*
 * Counts clicks on a full-screen ad and, once the click count and time since display both reach
 * their limits, launches a coroutine that builds a CloseFullscreenAd and passes it the cached
 * click-threshold item. create arms the flow only for eligible full-screen ads that have a cached
 * item. The lifecycle handlers registered in fillEventsData share the display timestamp, click
 * counter and enable flag. Blocked and closed events, or an extracted activity, stop further
 * counting. When the launched job completes, finish() runs, and releaseResources cancels the job
 * and resets the controller.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import android.app.Activity
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdItem
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import p.haeg.adnetwork.ActivityInfoHolder
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.AdLifecycleEvent
import p.haeg.adnetwork.CloseFullscreenAd
import p.haeg.adnetwork.ErrorCode
import p.haeg.adnetwork.ErrorReporter
import p.haeg.adnetwork.EventBus
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.EventsDataProvider
import p.haeg.adnetwork.OneShotCallbackTask
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * eventBus, classNameList and getForegroundClosableObject are only forwarded to CloseFullscreenAd
 * when the thresholds are met.
 */
internal class ClickThresholdFlow(private var eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
    private var getForegroundClosableObject: (() -> Any?)?): OneShotCallbackTask(), EventsDataProvider {

    /**
     * Assigned by fillEventsData; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var eventsData: List<EventBusParams<*>>
    private val clickCount = AtomicInteger(0)
    /**
     * Null until onAdDisplayed runs, so clicks before display return early, though they still
     * increment clickCount.
     */
    private var displayTimeMillis: AtomicLong? = null
    private var thresholdController: CloseFullscreenAd<ClickThresholdItem>? = null
    private var clickJob: Job? = null

    /**
     * Starts false and is set true only when create passes every check.
     */
    private val clickEnabled = AtomicBoolean(false)
    private var clickThresholdItem: ClickThresholdItem? = null

    /**
     * Returns null to skip the task if the format is not full screen, is not eligible, or has no
     * cached item.
     */
    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        if (!adFormat.isFullScreenFormat()) {
            return null
        }

        if (!MibeFenInternal.clickThreshold.isEligible(adFormat, adNetwork)) {
            return null
        }

        clickThresholdItem = MibeFenInternal.clickThreshold.getCachedAd(adFormat, adNetwork)
        if (clickThresholdItem == null) {
            return null
        }

        clickEnabled.set(true)
        return super.create(onDoneCallback)
    }

    override fun fillEventsData() {
        eventsData = mutableListOf<EventBusParams<*>>().apply {
            add(EventBusParams(AdLifecycleEvent.ON_AD_CLICKED, this@ClickThresholdFlow::onAdClicked))
            add(EventBusParams(AdLifecycleEvent.ON_AD_BLOCKED, this@ClickThresholdFlow::onAdBlocked))
            add(EventBusParams(AdLifecycleEvent.ON_AD_CLOSED, this@ClickThresholdFlow::onAdClosed))
            add(EventBusParams(AdLifecycleEvent.ON_AD_DISPLAYED, this@ClickThresholdFlow::onAdDisplayed))
        }
    }


    private fun onAdBlocked(blockReasons: Array<AdBlockReason>?) {
        clickEnabled.set(false)
    }

    /**
     * Handed to CloseFullscreenAd; reset and setActivityInfo report CT_ACTIVITY_NOT_FOUND with the
     * foreground activity, expected class names and current click count.
     */
    private val activityCallback = object : ActivityInfoHolder {
        override fun setActivity(activity: WeakReference<Activity>) {
            clickEnabled.set(false)
        }

        override fun reset() {
            ErrorReporter.report(ErrorCode.CT_ACTIVITY_NOT_FOUND, buildAdditionalInfo("Can not extract Ad Activity"))
        }

        override fun setActivityInfo(mainInfo: String, extractedActivityClassName: String) {
            ErrorReporter.report(ErrorCode.CT_ACTIVITY_NOT_FOUND, buildAdditionalInfo("$mainInfo [$extractedActivityClassName]"))
        }

        private fun buildAdditionalInfo(additionalInfo: String): String =
            "$additionalInfo\nForeground Activity: ${ForegroundActivityManager.currentActivity?.javaClass?.name}" +
                "\nExpected Activities[${classNameList.joinToString(",")}]" +
                "\nMediation [$mediation]" +
                "\nAdNetwork [$adNetwork]" +
            "\nAdFormat [$adFormat]" +
                "\nNumber Of Clicks [$clickCount]\n"
    }

    /**
     * Serializes concurrent click events so the counter read and the threshold checks see a
     * consistent state.
     */
    @Synchronized
    private fun onAdClicked(ad: Any?) {
        if (!clickEnabled.get()) return
        val numberOfClicks = clickCount.incrementAndGet()

        val clickThreshold = clickThresholdItem ?: return
        val displayTime = displayTimeMillis?.get() ?: return
        val currentTime = System.currentTimeMillis()
        // toSeconds truncates, so 2999 ms gives 2 seconds and fails a minDisplayTime of 3.
        val timeFromDisplay = TimeUnit.MILLISECONDS.toSeconds(currentTime - displayTime)

        val dynamicLimit = MibeFenInternal.clickThreshold.getClickThresholdSettingInfo(adFormat)
        val hasRewardedDefaultConfig = MibeFenInternal.clickThreshold.hasRewardedDefaultConfig(adFormat)

        // The effective limit is the larger of the item's value and the dynamic setting
        val dynamicMinDisplayTime = if (hasRewardedDefaultConfig || dynamicLimit == null) null else dynamicLimit.minDisplayTime
        // With item 5 and dynamic 8 the limit is 8. If a rewarded default config exists or no
        // dynamic setting is found, the dynamic value counts as 0 and the item's 5 applies.
        val minDisplayTime = clickThreshold.minDisplayTime.coerceAtLeast(dynamicMinDisplayTime ?: 0)
        if (timeFromDisplay < minDisplayTime) {
            return
        }

        val dynamicMinClicks = if (hasRewardedDefaultConfig || dynamicLimit == null) null else dynamicLimit.minClicks
        val minClicks = clickThreshold.numberOfUserClicks.coerceAtLeast(dynamicMinClicks ?: 0)
        // The count includes the current click, so with minClicks 3 the third click passes.
        if (numberOfClicks < minClicks) {
            return
        }

        // Stores the click count that crossed the threshold on the item handed to the controller.
        clickThresholdItem?.actualNumberOfClicks = numberOfClicks

        // The controller is built inside coroutineScope. The isActive check skips it if the job
        // was cancelled before its body starts.
        this.clickJob =
            coroutineScope
                .launch {
                    if (isActive) {
                        initThresholdController()
                    }
                }
        // invokeOnCompletion also fires on cancellation, so finish() runs whether the controller
        // was built or the job was cancelled.
        this.clickJob?.invokeOnCompletion {
            finish()
        }
    }

    private fun onAdClosed(ad: Any?) {
        clickEnabled.set(false)
    }

    private fun onAdDisplayed(ad: Any?) {
        this.displayTimeMillis = AtomicLong(System.currentTimeMillis())
    }

    override fun releaseResources() {
        clickJob?.cancel()
        clickJob = null
        // Drops the foreground lookup lambda so a controller created later receives null.
        getForegroundClosableObject = null

        thresholdController?.reset()
        thresholdController = null
    }

    private fun initThresholdController() {
        // The controller is created only once. Later calls reuse it and just pass the item again.
        if (thresholdController == null) {
            thresholdController = CloseFullscreenAd(
                eventBus,
                coroutineScope,
                classNameList,
                AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                activityCallback,
                getForegroundClosableObject
            )
        }

        clickThresholdItem?.let {
            thresholdController?.onAdClosed(it)
        }
    }

}
