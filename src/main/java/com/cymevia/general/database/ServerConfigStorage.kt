package com.cymevia.general.database

import com.cymevia.general.utils.PropertiesObj

/**
 * Keeps the app properties of the last successful init for the life of the process.
 */
class ServerConfigStorage private constructor() {
    @Volatile
    private var appProperties = PropertiesObj(null)

    fun insertAppProperties(properties: PropertiesObj) {
        // Replaces the whole object; @Volatile makes the new one visible to readers on other
        // threads.
        appProperties = properties
    }

    fun loadAppProperties(): PropertiesObj = appProperties

    companion object {
        private val instance = ServerConfigStorage()

        @JvmStatic
        fun getInstance(): ServerConfigStorage = instance
    }
}
