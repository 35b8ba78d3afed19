package com.cymevia.sdk.server

/**
 * Answer of one server request: onServerResult for a 2xx answer, onFailed with the code (0 when
 * nothing came back) otherwise.
 */
interface APIResultCallback<T> {
    fun onFailed(responseCode: Int)
    /**
     * Takes ResultData<*>, so its data is not typed as T here.
     */
    fun onServerResult(result: ResultData<*>)
}
