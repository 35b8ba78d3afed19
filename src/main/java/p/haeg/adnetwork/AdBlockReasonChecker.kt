/*
 * Reports whether a nullable array of block reasons holds either app-experience reason, treating
 * null as false.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason

object AdBlockReasonChecker {
    fun hasExperienceBlockReason(blockReasons: Array<AdBlockReason>?): Boolean {
        return blockReasons?.any {
            it == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD || it == AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD
        } ?: false
    }
}
