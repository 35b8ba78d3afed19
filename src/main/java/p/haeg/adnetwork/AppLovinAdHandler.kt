/*
 * Listens for three lifecycle events that come before an AppLovin ad is force-closed or blocked.
 * When any of them fires, it writes a configured value to the reshow-delay entry in the ad's
 * reflected JSON. The ad base object comes from an AppLovin extractor if there is one; otherwise
 * it is reflected out of the weakly held ad. When a handled event runs to its end, clear()
 * unregisters all three listeners and drops the bus, ad and extractor references.
 */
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
        eventBus?.let {
            // One callback serves all three events, and it does not use the activity it is given.
            it.register(EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClosed))
            it.register(EventBusParams(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClosed))
            it.register(EventBusParams(AdLifecycleEvent.BEFORE_AD_BLOCKING_ON_DISPLAY, ::beforeAdForceClosed))
        }
    }

    // Overrides the reshow delay in the ad's reflected JSON
    private fun beforeAdForceClosed(activity: Activity?) {
        JsonUtils2.runCatchingLogged {

            // Leaves without clearing, so the handler keeps its registrations when the AppLovin
            // SDK class is absent.
            if (!ClassAvailability.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) return@runCatchingLogged

            val config =
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.APPLOVIN, adFormat) as? AdNetworkConfig11

            val appLovinAdBase = resolveAppLovinAd(config) ?: return@runCatchingLogged

            config?.let { adNetworkConfig ->
                adNetworkConfig.arlcConfig?.let { activityRelaunch ->
                    val key = activityRelaunch.value ?: "ad_reshow_delay_on_app_launch_ms"
                    // Without a configured value, the entry is set to -1.
                    val timeToSet =
                        adNetworkConfig.landingPageAdapterConfig
                            .md?.toLong() ?: -1
                    AdDataExtractor2.extractJson(
                        ReflectionId.H0,
                        appLovinAdBase,
                        activityRelaunch.me,
                        activityRelaunch.keys,
                        activityRelaunch.md
                    )?.put(key, timeToSet)
                }
            }
            // Reached only after the ad base was found; the early returns above skip it and leave
            // the listeners registered for a later event.
            clear()
        }
    }


    /**
     * Prefers the ad base held by an AppLovinAdData extractor. Otherwise it reflects the ad base
     * out of the weakly held ad using the config's details, and it gives null when there is no
     * config.
     */
    private fun resolveAppLovinAd(config: AdNetworkConfig11?): Any? {
        return JsonUtils2.runCatchingLogged {
            (extractor as? AppLovinAdData)?.getAdBase()?.let { return@runCatchingLogged it }
            config?.let { adNetworkConfig ->
                return@runCatchingLogged ReflectionHelper.extract(
                    objectRefId,
                    AppLovinAdBase::class.java,
                    adWeakRef?.get(),
                    adNetworkConfig.adBaseDetails.md,
                )
            }
            return@runCatchingLogged null
        }
    }

    /**
     * Public, so an owner can detach the handler before any event fires; a second call finds the
     * bus null and only clears fields again.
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
