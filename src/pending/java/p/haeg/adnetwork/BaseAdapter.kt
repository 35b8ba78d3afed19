package p.haeg.adnetwork

/**
 * Defaults: unknown creative type, no params supported, enabled, and marked as the default
 * adapter.
 */
abstract class BaseAdapter : AdAdapter {
    override fun getAdType(): CreativeType3 {
        return CreativeType3.UNKNOWN
    }

    override fun isSupported(params: AdParams?): Boolean {
        return false
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun isDefault(): Boolean {
        return true
    }
}
