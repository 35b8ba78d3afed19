package p.haeg.adnetwork

interface AdSessionHandler {
    fun handleAdResult(any: Any?, callback : PlayerInfoCallback)
    fun register() = reset()
    fun reset() {
        // Resetting a session re-runs SDK initialisation.
        SdkInitializer.initialize();
    }
}
