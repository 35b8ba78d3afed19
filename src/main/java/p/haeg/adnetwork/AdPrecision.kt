/*
 * Orders precision levels by integer code, and isPrecise tells whether a string holds PRECISE's
 * code.
 */
package p.haeg.adnetwork

enum class AdPrecision(val value: Int) {
    UNKNOWN(0),      // Unknown precision
    ESTIMATED(1),    // Estimated precision
    PUBLISHER_PROVIDED(2), // Provided by the publisher
    PRECISE(3);

    companion object {
        fun isPrecise(precisionString: String?): Boolean {
            if (precisionString != null) {
                // Null or non-numeric input gives false, so "3" returns true and "2" returns
                // false.
                val index = precisionString.toIntOrNull()
                if (index != null && index == PRECISE.value) {
                    return true
                }
            }
            return false
        }

    }
}
