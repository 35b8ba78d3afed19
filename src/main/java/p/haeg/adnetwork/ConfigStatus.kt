package p.haeg.adnetwork

/** The outcome of a config load or a server request. */
enum class ConfigStatus {
    /**
     * FAILURE_AND_STOP makes ConfigService.load clear the cached config's prefs.
     */
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE,
    FAILURE_AND_STOP
}
