/*
 * Routes a myTarget banner's events through an internal listener before passing them on to the
 * listener the publisher had set. On load, it keeps a weak reference to the view. If a coroutine
 * scope exists, it builds a MyTargetBannerAdapter from the block result, reports the load to it,
 * then calls the publisher's onLoad on the main thread. Show and click events reach the adapter
 * before the publisher, and no-ad errors pass straight through.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView
import com.my.target.common.models.IAdLoadingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class MyTargetBannerHandler(private val mediationParams: MediationParams) : AdWrapperBase<MyTargetView>(mediationParams) {

    private var originListener : MyTargetView.MyTargetViewListener? = null
    /**
     * Built during construction, before the init block below, so it already exists when initialize
     * runs.
     */
    private var internalListener : MyTargetView.MyTargetViewListener? = createListener()

    init {
        initialize()
    }

    override fun setupListeners() {
        // Must run before attachCallbacks, because once the internal listener is installed this
        // would read back the wrapper's own listener instead of the publisher's.
        originListener = adRef.get()?.listener
    }

    override fun attachCallbacks() {
        val loader = adRef.get() ?: return
        loader.listener = internalListener

    }
    override fun getState(): Any? {
        return internalListener
    }

    fun createAdInfo(
        view: MyTargetView,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // The id comes from the view's class simple name, so all banners of one view class share
        // the same id.
        adUnitId = view.javaClass.simpleName
        return MediatorExtraData(
            AdSdk.MYTARGET,
            view,
            AdFormat.BANNER,
            adUnitId
        )
    }

    private fun createListener() = object : MyTargetView.MyTargetViewListener {
        override fun onLoad(ad: MyTargetView) {
            try {
                reset()
                adRef = WeakReference(ad)
                val mediationExtraData =
                    createAdInfo(ad, creativeId = null, excludedData = null)
                mediationExtraData.sdkType = AdSdk.MYTARGET
                // With no scope, no adapter is created and the publisher's onLoad is called
                // directly.
                scope?.let {
                    it.launch {
                        try {
                            val params = createBlockResult(
                                ad,
                                mediationExtraData,
                                "MyTargetMediationAdapter"
                            )
                            adapter = MyTargetBannerAdapter(params)
                            adapter!!.onAdLoaded(ad)
                        } catch (e: Exception) {
                            ErrorLogger.logException(e)
                        }
                        // The publisher's onLoad still runs on the main thread when adapter
                        // creation fails, because the catch above only logs.
                        withContext(Dispatchers.Main) {
                            originListener?.onLoad(ad)
                        }
                    }
                } ?: originListener?.onLoad(ad)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                // A failure before dispatch still delivers onLoad to the publisher.
                originListener?.onLoad(ad)
            }
        }
        override fun onNoAd(error: IAdLoadingError, ad: MyTargetView) {
            originListener?.onNoAd(error, ad)

        }

        override fun onShow(ad: MyTargetView) {
            manager?.markStopped()
            adapter?.onAdShown(adRef?.get())
            originListener?.onShow(ad)
        }

        override fun onClick(ad: MyTargetView) {
            adapter?.onAdClicked()
            originListener?.onClick(ad)
        }
    }

    override fun registerBlockingListener() {

    }
}
