/*
 * Maps timeouts in seconds to SDK lists for one ad format; appendConfig and mergeWith mutate and
 * return this, so calls can chain.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class TimeLimitConfig(val adFormat: AdFormat) {
    var timeLimitInSeconds: MutableMap<Int, List<AdSdk>> = mutableMapOf()

    // Combines both maps, concatenating the SDK lists of timeouts present in both.
    fun mergeTimeLimits(
        firstMap: Map<Int, List<AdSdk>>,
        secondMap: Map<Int, List<AdSdk>>
    ): MutableMap<Int, List<AdSdk>> {
        // Example: {5=[A]} with {5=[B], 10=[C]} gives {5=[A, B], 10=[C]}, and duplicate SDKs are
        // kept.
        return (firstMap.asSequence() + secondMap.asSequence())
            .groupBy({ it.key }, { it.value })
            .mapValues { it.value.flatten() }
            .toMutableMap()
    }

    fun appendConfig(timeout: Int, timeLimit: Array<AdSdk>): TimeLimitConfig {
        // Replaces any list already stored for this timeout rather than adding to it.
        this.timeLimitInSeconds[timeout] = timeLimit.toList()
        return this
    }

    fun mergeWith(timeLimit: TimeLimitConfig): TimeLimitConfig {
        // A config for a different ad format is ignored.
        if (timeLimit.adFormat != this.adFormat) return this
        this.timeLimitInSeconds = mergeTimeLimits(
            this.timeLimitInSeconds,
            timeLimit.timeLimitInSeconds
        )
        return this
    }

    override fun toString(): String {
        return "TimeLimitConfig(adFormat=$adFormat, timeLimitInSeconds={${timeLimitInSeconds.entries.joinToString { "${it.key}=[${it.value.joinToString { adSdk -> adSdk.name }}]" }}})"
    }
}
