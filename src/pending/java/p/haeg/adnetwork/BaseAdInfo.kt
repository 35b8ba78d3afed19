package p.haeg.adnetwork

abstract class BaseAdInfo : AdAdapter {
    /**
     * Subclasses must override canHandle to accept any params; by default nothing is handled.
     */
    override fun canHandle(params: AdParams?) = false
    override fun isEnabled(): Boolean = true
    override fun isTrackable(): Boolean = true
    override fun getAdType(): AdDataType = AdDataType.UNKNOWN
}
