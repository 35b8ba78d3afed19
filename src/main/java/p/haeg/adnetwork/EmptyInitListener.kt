/*
 * Session handler that registers itself on creation and ignores resets and ad results.
 */
package p.haeg.adnetwork

internal class EmptyInitListener : AdSessionHandler {
    init {
        register()
    }

    override fun reset() {
        // no-op
    }

    override fun handleAdResult(adResult: Any?, callback: PlayerInfoCallback) {
        // no-op
    }
}
