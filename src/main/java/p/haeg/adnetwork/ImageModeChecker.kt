/*
 * Accepts exactly three image mode values, and rejects every value when the named ad SDK class
 * cannot be found.
 */
package p.haeg.adnetwork

internal object ImageModeChecker {

    fun isSupportedImageMode(imageMode: Int): Boolean {
        if (!ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.TTAdConstant")) {
            return false
        }

        return when (imageMode) {
            5 -> true
            15 -> true
            50 -> true
            else -> false
        }
    }
}
