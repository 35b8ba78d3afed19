/*
 * While the ad SDK is enabled, searches the ad result to depth 4 for an object with a setIsQuiet
 * method and calls it with true. Registers on construction; reset stops extraction.
 */
package p.haeg.adnetwork

internal class QuietPlayerAdapter(playerParams: PlayerParams) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun reset() {
        stopExtraction()
    }

    override fun handleAdResult(result: Any?, callback: PlayerInfoCallback) {
        if (isAdSdkEnabled()) {
            result?.let {
                val player = ReflectionHelper.findObjectWithMethod("setIsQuiet", result, 4)
                player?.apply {
                    try {
                        // Only the first matching method is called, and exceptions from the call
                        // are ignored.
                        player.javaClass.methods
                            .filter { it.name == "setIsQuiet" }
                            .getOrNull(0)
                            ?.invoke(player, true)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
