package p.haeg.adnetwork

/**
 * The Chartboost banner session: the banner as the mediator hands it in (ChartboostDataAdapter
 * finds the Chartboost ad inside it), read by ChartboostBannerAdapter.
 */
class ChartboostBannerObjectProvider(override val params: AdNetworkParams) : AdSessionBase() {

    /**
     * The ad reference is passed on unchanged.
     */
    override fun createAdView(): Any? = params.adRef

    override fun createCallback(): AdEventListener2 = ChartboostBannerAdapter(params)

    /**
     * There is no extractor-and-loader pair. The callback does all the reading.
     */
    override fun createSession(): AdPair? = null
}
