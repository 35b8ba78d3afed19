package p.haeg.adnetwork

/**
 * Replaces an end point's callback with a wrapper, then runs the end point through
 * AdRequestManager.execute.
 */
internal object EndPointBinder {
    /**
     * Whatever execute throws propagates; by then the end point's callback is already the wrapper.
     */
    @Throws(Exception::class)
    fun <T> attachCallback(
        endPoint: CallbackRequest<T>,
        callback: AdObjectCallback<T?>? = null
    ) {
        // Without an explicit callback, the one already set on the end point is used
        val resultCallback = callback ?: endPoint.callback
        endPoint.apply {
            // The wrapper is installed before execute so the request always reports through it; a
            // null resultCallback makes the result silently dropped.
            this.callback = AdObjectCallback { status, error, t ->
                invokeCallback(resultCallback, status, error, t)
            }
            AdRequestManager.getInstance()
                .execute(this)
        }
    }

    /**
     * A null callback is ignored rather than treated as an error.
     */
    private fun <T : Any?> invokeCallback(
        callback: AdObjectCallback<T>?,
        status: ConfigStatus,
        error: String?,
        data: T?
    ) {
        callback?.onResult(status, error, data)
    }
}

/** Marks engine calls that are meant for the SDK's own features only. */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
internal annotation class InternalAppHarborApi

/** Runs the end point like attachCallback and suspends until its callback has run. */
@InternalAppHarborApi
internal suspend fun <T> executeEndpointSync(endPoint: CallbackRequest<T>, callback: AdObjectCallback<T?>) =
    kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
        EndPointBinder.attachCallback(endPoint) { status, error, data ->
            callback.onResult(status, error, data)
            // A callback that arrives after cancellation still reaches the caller's callback but
            // resumes nothing.
            if (continuation.isActive) continuation.resumeWith(Result.success(Unit))
        }
    }
