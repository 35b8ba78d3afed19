package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

/**
 * The ironSource mediation object that LevelPlay bidding runs in (named by the "lp" config and
 * found by LevelPlayAdResolver), and the state of its network instances, read by reflection.
 * The winner-detector class and decision key come from the version entry's "nd" object ("c", "k").
 */
class BiddingManager private constructor() {

    /**
     * The object is resolved on each read and is not held by this class.
     */
    val biddingObj: Any? get() = LevelPlayAdResolver.getOrCreateCachedAdObject()

    fun isEnabled(): Boolean = biddingObj != null

    fun getBidding(): Any? = biddingObj

    fun getBidData(): Any? = biddingObj

    fun getLoadedAd(): Any? = biddingObj

    fun currentAd(): Any? = biddingObj

    /**
     * The path is "lp", "v", then the ironSource version, then "nd". Any missing level gives null.
     */
    private fun decisionConfig() = AHConfig.sdkHolder.getJsonObject("lp").optJSONObject("v")
        ?.optJSONObject(AdapterManager.getDefaultInstance().getSdkVersion(AdSdk.IRONSOURCE))?.optJSONObject("nd")

    /**
     * An empty or unloadable class name gives null. Class.forName also initialises the class.
     */
    fun getWinnerDetectorClass(): Class<*>? = decisionConfig()?.optString("c")?.takeIf { it.isNotEmpty() }
        ?.let { runCatching { Class.forName(it) }.getOrNull() }

    fun getDecisionKey(): String? = decisionConfig()?.optString("k")?.takeIf { it.isNotEmpty() }

    /** The instance's state (LOADED, LOADING, INIT_IN_PROGRESS, SHOW, SHOWING...): its first enum field. */
    fun getState(listener: Any?): Enum<*>? {
        // The search goes from the listener's class up through its superclasses. The first class
        // with an enum field decides, even when that field holds null.
        var clazz: Class<*>? = listener?.javaClass
        while (clazz != null) {
            clazz.declaredFields.firstOrNull { it.type.isEnum }?.let { return FieldAccessor.getFieldValue(listener, it) as? Enum<*> }
            clazz = clazz.superclass
        }
        return null
    }

    companion object {
        /**
         * There is one instance for the process, created eagerly.
         */
        private val instance = BiddingManager()

        @JvmStatic
        fun getInstance(): BiddingManager = instance
    }
}
