package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.impl.sdk.AppLovinAdBase
import java.lang.ref.WeakReference

class AppLovinAdHandler(
    private var eventBus: EventBus?,
    private var adWeakRef: WeakReference<Any>?,
    private val adFormat: AdFormat,
    private val objectRefId: ReflectionId,
    private var extractor: AdMetaDataExtractor<Any>?
) {

    init {
        // The same handler serves all three pre-close events; with a null bus nothing is
        // registered and the handler never runs.
        eventBus?.let {
            it.register(
                AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                ::beforeAdForceClosed
            )
            it.register(
                AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                ::beforeAdForceClosed
            )
            it.register(
                AdLifecycleEvent.BEFORE_AD_BLOCKING_ON_DISPLAY,
                ::beforeAdForceClosed
            )
        }
    }

    // Overrides the reshow delay in the ad's reflected JSON
    private fun beforeAdForceClosed(activity: Activity?) {
        safeCallOrNull {

            // Bails out when the AppLovin base class is absent.
            if (!"com.applovin.impl.sdk.AppLovinAdBase".isClassAvailable()) return@safeCallOrNull

            val config =
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.APPLOVIN, adFormat) as? AdNetworkConfig11

            // No resolved ad means no override and, on this path, no clear, so the handler stays
            // registered for later events.
            val appLovinAdBase = resolveAppLovinAd(config) ?: return@safeCallOrNull

            config?.let { adNetworkConfig ->
                adNetworkConfig.activityRelaunch?.let { activityRelaunch ->
                    val key = activityRelaunch.value ?: "ad_reshow_delay_on_app_launch_ms"
                    // A missing md value writes -1.
                    val timeToSet =
                        adNetworkConfig.landingPageAdapterConfig
                            .md?.toLong() ?: -1
                    // The put is skipped when the JSON object cannot be located.
                    JsonReflectionUtils.findJsonObject(
                        ReflectionId.H0,
                        appLovinAdBase,
                        activityRelaunch.me,
                        activityRelaunch.keys,
                        activityRelaunch.md
                    )?.put(key, timeToSet)
                }
            }
            // Unregistered after the first handled event, so later events do nothing.
            clear()
        }
    }


    /**
     * Prefers the ad base already held by the extractor; falls back to reflecting it from the
     * weakly held ad, and returns null without config.
     */
    private fun resolveAppLovinAd(config: AdNetworkConfig11?): Any? {
        return safeCallOrNull {
            (extractor as? AppLovinAdData)?.getAdBase()?.let { return@safeCallOrNull it }
            config?.let { adNetworkConfig ->
                return@safeCallOrNull ReflectionHelper.getReflectedObject<AppLovinAdBase>(
                    id = objectRefId,
                    clazz = AppLovinAdBase::class.java,
                    receiver = adWeakRef?.get(),
                    mdkc = adNetworkConfig.getRefDetails().md,
                )
            }
            return@safeCallOrNull null
        }
    }

    /**
     * Unregisters with fresh references to beforeAdForceClosed, so removal depends on the bus
     * treating equal function references as the same handler.
     */
    fun clear() {
        eventBus?.let {
            it.unregister(
                AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                ::beforeAdForceClosed
            )
            it.unregister(
                AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                ::beforeAdForceClosed
            )
            it.unregister(
                AdLifecycleEvent.BEFORE_AD_BLOCKING_ON_DISPLAY,
                ::beforeAdForceClosed
            )
        }
        adWeakRef?.clear()
        adWeakRef = null
        eventBus = null
        extractor = null
    }
}
