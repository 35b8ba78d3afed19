package com.mibefen.sdk.configuration

/** Keeps the publisher's configuration handed in at start, for the engine to load once the config sync succeeds. */
object ConfigurationStore {
    /**
     * Volatile so a configuration stored on one thread is seen by others; a later store replaces
     * it.
     */
    @Volatile
    private var storedConfiguration: AHSdkConfiguration? = null

    fun store(configuration: AHSdkConfiguration) {
        storedConfiguration = configuration
    }

    @JvmStatic
    fun getStoredConfiguration(): AHSdkConfiguration? = storedConfiguration
}
