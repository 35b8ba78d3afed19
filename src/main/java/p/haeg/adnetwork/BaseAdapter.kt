/*
 * Supplies AdDisplayHandler defaults: UNKNOWN state, no ad allowed, active, and hasCleanup true;
 * subclasses override what differs.
 */
package p.haeg.adnetwork

abstract class BaseAdapter : AdDisplayHandler {
    override fun getState(): CreativeType3 {
        return CreativeType3.UNKNOWN
    }

    override fun isAdAllowed(extraData: AdParams?): Boolean {
        return false
    }

    override fun isActive(): Boolean {
        return true
    }

    override fun hasCleanup(): Boolean {
        return true
    }
}
