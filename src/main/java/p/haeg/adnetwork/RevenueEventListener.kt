/*
 * Installs itself as the paid event listener in place of the current one. It turns each paid event
 * into a JSON revenue record, which goes to the syncer or else to the event bus. It then forwards
 * the event to the replaced listener on a coroutine. With no syncer, it restores the replaced
 * listener and releases its references once that forward completes.
 */
package p.haeg.adnetwork

import B5.N_2
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RevenueEventListener(
    private var getListener: (() -> OnPaidEventListener?)?,
    private var setListener: ((OnPaidEventListener?) -> Unit)?,
    private val coroutineScope: CoroutineScope?,
    private var eventBus: EventBus?,
    private var adNetworkAndRevenueSyncer: AdNetworkAndRevenueSyncer? = null
) : OnPaidEventListener {

    /**
     * This is initialised before the init block registers this object, so it captures the listener
     * that was already installed.
     */
    private var paidEventListener = getListener?.invoke()

    init {
        setListener?.invoke(this)
    }

    override fun onPaidEvent(adValue: AdValue) {
        JsonUtils2.runCatchingLogged {
            val data = JSONObject().apply {
                // Converts micros to currency units, for example 1,500,000 micros becomes 1.5.
                put("revenue", adValue.valueMicros / 1_000_000.0)
                put("currency", adValue.currencyCode)
                put("precision", adValue.precisionType.toString())
            }
            // The event bus receives the data only when there is no syncer.
            adNetworkAndRevenueSyncer?.emitRevenue(data) ?: eventBus?.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED, data)
            // Forward to the original listener; without a syncer, hand it back and release afterwards
            coroutineScope?.launch(N_2.c()) {
                paidEventListener?.onPaidEvent(adValue)
            }?.invokeOnCompletion {
                if (adNetworkAndRevenueSyncer == null) {
                    setListener?.invoke(paidEventListener)
                    release()
                }
            }
        }
    }

    fun setCreated(created: Boolean) {
        adNetworkAndRevenueSyncer?.emitCreated(created)
    }

    fun release() {
        getListener = null
        setListener = null
        paidEventListener = null
        eventBus = null
        adNetworkAndRevenueSyncer?.stop()
        adNetworkAndRevenueSyncer = null
    }
}
