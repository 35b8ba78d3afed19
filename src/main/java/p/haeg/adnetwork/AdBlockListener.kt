package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

/**
 * Receives the reasons for which an ad was blocked.
 */
interface AdBlockListener {

    /**
     * @param adBlockReasons The reasons the ad was blocked, or null.
     */
    fun onAdBlockReasons(adBlockReasons: Array<AdBlockReason>?)
}
