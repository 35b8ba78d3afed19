/*
 * Contract for a loadable ad unit; onLoadCompleted defaults to no-op.
 */
package p.haeg.adnetwork

interface AdLoadable {

    fun start()
    fun release()
    fun isReady(): Boolean
    fun getTimeoutMillis(): Long
    suspend fun load(callback: ResultCallback): Any?
    fun onLoadCompleted() {}
}
