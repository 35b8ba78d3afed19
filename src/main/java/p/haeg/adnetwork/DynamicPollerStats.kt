/*
 * Keeps a bounded history of polling durations and predicts the next one as their mean, falling
 * back to a given default before any sample exists.
 */
package p.haeg.adnetwork

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Drops the oldest sample once the cap from AdapterManager is passed, keeping a sliding
        // window of recent samples.
        if (polling_durations.size > AdapterManager.getDefaultInstance().maxStats) {
            polling_durations.removeFirst()
        }
    }

    fun getEstimatedDuration(defaultDuration: Long): Long {
        return if (polling_durations.isEmpty()) {
            defaultDuration
        } else {
            // With recorded samples this returns their mean; for example, samples 100 and 300 give 200.
            polling_durations.average().toLong()
        }
    }
}
