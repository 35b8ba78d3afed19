/*
 * Adds rewarded-ad behaviour to the fullscreen time limit: create sets a publisher timeout from
 * the tracker and the config, and the display callbacks forward the activity or dialog to a
 * rewarded display listener.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Time limit handling for rewarded ads of a given ad network.
 */
internal class RewardedAdController(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val adUnitId: String?,
    getForegroundClosableObject: (() -> Any?)?
) : FullscreenAdTimeLimit(
    eventBus,
    coroutineScope,
    mediation, adNetwork,
    AdFormat.REWARDED,
    classNameList,
    getForegroundClosableObject
) {

    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        val controller = super.create(onDoneCallback)

        return if (controller != null) {
            // Gather timeouts from different sources
            val onRewardTracketTimeout =
                ((MibeFenInternal.metricsTracker.rewardedSdks?.get(getAdNetwork())?.toLong() ?: 0)).takeIf {
                    // Missing or non-positive tracker values become 0, so -5 gives 0 and 3000
                    // stays 3000.
                    it > 0
                } ?: 0L

            // fcrMinimumTime counts only when the A/B config disables the rewarded format;
            // otherwise this source gives 0.
            val configTimeout =
                if (!AHConfig.abTestingConfig.isFormatEnabled(AdFormat.REWARDED)) getAdState().fcrMinimumTime else 0L

            // Assign the final publisher timeout value
            setPublisherTimeout(maxOf(onRewardTracketTimeout, configTimeout))
            // With no display listener and a timeout of 0 (tracker 0, config 0), null is returned;
            // a listener alone keeps the task.
            if (MibeFenInternal.rewardedAdDisplayListener == null && getPublisherTimeout() <= 0) return null

            controller
        } else null
    }

    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        activity?.let {
            // The listener is called in a coroutine on the class scope; a null adUnitId is sent as
            // an empty string, and a null activity sends nothing.
            getScope().launch(N_2.c()) {
                MibeFenInternal.rewardedAdDisplayListener?.onRewardedAdDisplayedByActivity(
                    activity,
                    getAdNetwork(),
                    adUnitId ?: ""
                )
            }
        }
    }

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        dialog?.let {
            // Same flow as the activity path, for ads shown in a dialog.
            getScope().launch(N_2.c()) {
                MibeFenInternal.rewardedAdDisplayListener?.onRewardedAdDisplayedByDialog(
                    dialog,
                    getAdNetwork(),
                    adUnitId ?: ""
                )
            }
        }
    }

}
