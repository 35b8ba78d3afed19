package p.haeg.adnetwork

abstract class BaseAdInfo : AdAdapter2 {
    /**
     * Subclasses must override isAdAllowed to accept any params; by default nothing is handled.
     */
    override fun isAdAllowed(extraData: AdParams?) = false
    override fun isActive(): Boolean = true
    override fun hasCleanup(): Boolean = true
    override fun getState(): CreativeType3 = CreativeType3.UNKNOWN
}
