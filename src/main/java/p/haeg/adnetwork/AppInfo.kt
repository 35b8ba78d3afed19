package p.haeg.adnetwork

/**
 * Class representing the application version and build.
 */
data class AppInfo(
    val version: String?, // String for version number
    val build: String?    // String for build number
)
