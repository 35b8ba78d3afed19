/*
 * Polls for ExoPlayer data once an activity is available. A DynamicPoller is given a producer that
 * extracts a TextureView.SurfaceTextureListener from the activity by reflection, using
 * exoplayerMD's md value. Each non-null result is posted as ON_AD_PLAYER_DATA_READY. The timing
 * comes from the dynamic poller config, and stopPolling cancels and drops the poller.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.view.TextureView
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import kotlinx.coroutines.CoroutineScope

class ExoPlayerDataPoller(
    private var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails?,
    private val exoplayerMD: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus
) {

    /**
     * Extraction errors are logged and become null, so a failed attempt posts nothing.
     */
    private fun createPlayer(activity: Activity): Any? {
        return try {
            ReflectionHelper.extract(
                TextureView.SurfaceTextureListener::class.java,
                activity,
                exoplayerMD?.md
            )
        } catch (e: Exception) {
            e.logE()
            null
        }
    }

    private fun startPolling(activity: Activity) {
        // With no dynamic poller config, no poller is created. The stats key embeds the config's
        // hashCode, so configs with equal hash codes share one key.
        exoplayerDynamicPoller?.let { config ->
            adPoller = DynamicPoller.create(PollerConfig(
                    initialDelayMS = config.initialDelayMS,
                    maxDurationMS = config.timeoutMS,
                    delayMultiplier = config.delayMultiplier,
                    coroutineScope = coroutineScope,
                    pollerDispatcher = N_2.a(),
                    callbackDispatcher = N_2.a(),
                    sharedPrefKeyForStats = "G_javaClass_${config.hashCode()}_exoplayer",
                    description = "Admob_GAM_Exoplayer",
                ),
                { createPlayer(activity) },
                { objectToPost ->
                    objectToPost?.let {
                        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
                    }
                }
            )
        }
    }

    private var adPoller: DynamicPoller<*>? = null

    @JvmName("onActivityAvailable")
    internal fun onActivityAvailable(activity: Activity?) {
        activity?.let {
            startPolling(it)
        }
    }

    @JvmName("stopPolling")
    internal fun stopPolling() {
        // When no poller exists, this only clears the field.
        adPoller?.cancelPolling()
        adPoller = null
    }

}
