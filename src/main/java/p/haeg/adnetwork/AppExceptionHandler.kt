package p.haeg.adnetwork

/** Default uncaught exception handler: tells the listener, then hands on to the handler it replaced. */
class AppExceptionHandler(private val listener: Listener) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so the handler installed at that moment is the one chained to.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    interface Listener {
        fun onUncaught(exception: Throwable)
        fun onClean()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            listener.onUncaught(exception)
        } finally {
            // In finally, so the previous handler still runs if the listener throws.
            previous?.uncaughtException(thread, exception)
        }
    }
}
