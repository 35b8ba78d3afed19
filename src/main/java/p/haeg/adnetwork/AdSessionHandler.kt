package p.haeg.adnetwork

interface AdSessionHandler {
    fun handleAdResult(any: Any?, callback : PlayerInfoCallback)
    /** The players' construction hook: runs the SDK muting, which their own reset() (a release) does not. */
    fun register() = SdkInitializer.initialize()
    fun reset() {
        // Resetting a session re-runs SDK initialisation.
        SdkInitializer.initialize();
    }
}
